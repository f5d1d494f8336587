package pl.com.norveno.android.libs.commons.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import pl.com.norveno.android.libs.commons.Cancellable;

/**
 * An asynchronous task for downloading files from HTTP addresses.
 *
 * <p>Allows to cancel downloading initiated task.</p>
 */
public final class FileDownloadTask implements Cancellable {

	/**
	 * Defines download result codes. 
	 */
	public enum DownloadResult {
		/**
		 * Downloading was successful.
		 */
		SUCCESS,
		
		/**
		 * Downloading was cancelled.
		 */
		CANCELLED,
		
		/**
		 * Downloading failed on opening connection with input URL.
		 */
		FAILED_ON_OPEN_CONNECTION_WITH_INPUT_URL,
		
		/**
		 * Downloading failed because content of the resource
		 * has invalid length.
		 */
		FAILED_ON_INVALID_CONTENT_LENGTH,
		
		/**
		 * Downloading failed on opening output stream to the file.
		 */
		FAILED_ON_OPEN_OUTPUT_FILE_STREAM,
		
		/**
		 * Downloading failed on copying content stream to the file. 
		 */
		FAILED_ON_STREAM_COPY
	}
	
	
	/**
	 * Processes download feedback.
	 */
	public interface DownloadFeedback {
		
		/**
		 * Process downloading finish.<br/>
		 * Informs about result of the download.<br/>
		 * WARNING: Work on UI thread here.
		 * 
		 * @param downloadTask
		 * @param downloadResult
		 */
		void onDownloadFinish(FileDownloadTask downloadTask, DownloadResult downloadResult);
		
		/**
		 * Process downloading progress.<br/>
		 * Informs about number of downloaded bytes and total expected size of the resource.<br/>
		 * WARNING: Work on UI thread here.
		 * 
		 * @param bytesRead
		 * @param totalBytes
		 */
		void onDownloadProgress(int bytesRead, int totalBytes);

	}
	 
	
	/**
	 * Creates new instance with parameters values.
	 *  
	 * @param inputUrl
	 * 			URL location of a input file to download.
	 * @param outputFile
	 *          Location of a downloaded output file.
	 * @param downloadFeedback 
	 *         	Listener that thats about the download.
	 */
	public FileDownloadTask(URL inputUrl, File outputFile, DownloadFeedback downloadFeedback) {
		
		if (inputUrl == null) {
			throw new IllegalArgumentException("Input URL cannot be a null value.");
		}
		
		if (outputFile == null) {
			throw new IllegalArgumentException("Output file cannot be a null value.");
		}
		
		this.inputUrl = inputUrl;
		this.outputFile = outputFile;
		this.downloadFeedback = downloadFeedback;
		
	}
	
	/**
	 * Cancels download operation.
	 */
	@Override
	public synchronized void cancel() {
		
		if (downloadTask == null) {
			throw new IllegalStateException("Download cannot be cancelled before it was started.");
		}
		
		if (!cancelled) {
			cancelled = true;
			downloadTask.cancel(true);
		}
	}
	
	/**
	 * Checks if downloading was cancelled.
	 * 
	 * @return true if cancelled
	 */
	@Override
	public boolean isCancelled() {
		return cancelled;
	}
	

	/**
	 * Begins downloading.
	 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public synchronized void execute() {
		downloadTask = new DownloadTask();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			downloadTask.execute();
		}
	}
	
	/**
	 * @return the outputFile
	 */
	public File getOutputFile() {
		return outputFile;
	}

	/**
	 * @return the sslAllowAll
	 */
	public boolean isSslAllowAll() {
		return sslAllowAll;
	}

	/**
	 * @param sslAllowAll the sslAllowAll to set
	 */
	public void sslAllowAll(boolean sslAllowAll) {
		this.sslAllowAll = sslAllowAll;
	}

	/**
	 * Checks if downloading was executed.
	 * 
	 * @return true if executed
	 */
	public boolean isExecuted() {
		return (downloadTask != null);
	}
	
	/**
	 * Gets state of downloading task.
	 * 
	 * @return state or null if download not started
	 */
	public AsyncTask.Status getTaskState() {
		return (downloadTask != null ? downloadTask.getStatus() : null);
	}
	
	/**
	 * @return the downloadResult of the task
	 */
	public DownloadResult getDownloadResult() {
		return downloadResult;
	}
	
	/**
	 * Sends download result to feedback processor.
	 * @param downloadResult
	 */
	private void onDownloadFinish(DownloadResult downloadResult) {
		this.downloadResult = downloadResult;
		if (downloadFeedback != null) {
			downloadFeedback.onDownloadFinish(this, downloadResult);
		}
	}
	
	/**
	 * Sends download progress to feedback processor.
	 * @param currentBytes  number of downloaded bytes
	 * @param expectedBytes total expected size of the resource
	 */
	private void onDownloadProgress(int currentBytes, int expectedBytes) {
		if (downloadFeedback != null) {
			downloadFeedback.onDownloadProgress(currentBytes, expectedBytes);
		}
	}
	
	/**
	 * Asynchronous task for file downloading.
	 */
	private class DownloadTask extends AsyncTask<Void, Integer, DownloadResult> {
		/**
		 * Debug tag
		 */
		private final String TAG = DownloadTask.class.getSimpleName();

		@Override
		protected DownloadResult doInBackground(Void... params) {
			if (inputUrl.getProtocol().equals("https")) {
				return useHttps();

			} else {
				return useHttp();
			}
		}

		/**
		 * Download completed successfully or not and return the result code
		 *
		 * @return result of download
		 */
		private DownloadResult useHttp() {
			DownloadResult result = DownloadResult.FAILED_ON_OPEN_CONNECTION_WITH_INPUT_URL;
			try {
				HttpURLConnection inConnection;
				inConnection = (HttpURLConnection) inputUrl.openConnection();
				inConnection.setConnectTimeout(connectTimeout);

				inConnection.connect();

				int downloadLength = inConnection.getContentLength();
				if (downloadLength != -1 && downloadLength < minContentLength) {
					inConnection.disconnect();
					return (result = DownloadResult.FAILED_ON_INVALID_CONTENT_LENGTH);
				}

				// Downloading if response code is correct
				if (inConnection.getResponseCode() == RESPONSE_CODE_OK) {
					try {
						InputStream inStream = inConnection.getInputStream();
						try {
							result = DownloadResult.FAILED_ON_OPEN_OUTPUT_FILE_STREAM;
							FileOutputStream outStream = new FileOutputStream(outputFile, false);
							try {
								result = DownloadResult.FAILED_ON_STREAM_COPY;

								copyStream(inStream, outStream, downloadLength);

								if (!isCancelled()) {
									result = DownloadResult.SUCCESS;
								}
								else {
									result = DownloadResult.CANCELLED;
								}

							}
							finally {
								outStream.close();
								if (result != DownloadResult.SUCCESS && deleteOutputFileOnFail) {
									outputFile.delete();
								}
							}
						}
						finally {
							inStream.close();
						}
					} finally {
						inConnection.disconnect();
					}
				} else {
					inConnection.disconnect();
				}


			} catch (IOException ex) {
				Log.e(TAG, "doInBackground() - IOException: " + ex.getMessage());
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * Download completed successfully or not using HTTPS protocol
		 * and return the result code
		 *
		 * @return result of download
		 */
		private DownloadResult useHttps() {
			DownloadResult result = DownloadResult.FAILED_ON_OPEN_CONNECTION_WITH_INPUT_URL;
			try {
				HttpsURLConnection inConnectionS;
				inConnectionS = (HttpsURLConnection) inputUrl.openConnection();
				if (sslAllowAll) {
					// The platform's trust store and host name check still apply.
					SSLContext sslContext = SSLContext.getInstance("TLS");
					sslContext.init(null, null, null);
					inConnectionS.setSSLSocketFactory(sslContext.getSocketFactory());
					inConnectionS.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
				}
				inConnectionS.setConnectTimeout(connectTimeout);

				inConnectionS.connect();

				int downloadLength = inConnectionS.getContentLength();
				if (downloadLength != -1 && downloadLength < minContentLength) {
					inConnectionS.disconnect();
					return (result = DownloadResult.FAILED_ON_INVALID_CONTENT_LENGTH);
				}

				// Downloading if response code is correct
				if (inConnectionS.getResponseCode() == RESPONSE_CODE_OK) {
					try {
						InputStream inStream = inConnectionS.getInputStream();
						try {
							result = DownloadResult.FAILED_ON_OPEN_OUTPUT_FILE_STREAM;
							FileOutputStream outStream = new FileOutputStream(outputFile, false);
							try {
								result = DownloadResult.FAILED_ON_STREAM_COPY;

								copyStream(inStream, outStream, downloadLength);

								if (!isCancelled()) {
									result = DownloadResult.SUCCESS;
								}
								else {
									result = DownloadResult.CANCELLED;
								}

							}
							finally {
								outStream.close();
								if (result != DownloadResult.SUCCESS && deleteOutputFileOnFail) {
									outputFile.delete();
								}
							}
						}
						finally {
							inStream.close();
						}
					} finally {
						inConnectionS.disconnect();
					}
				} else {
					inConnectionS.disconnect();
				}


			} catch (IOException ex) {
				Log.e(TAG, "doInBackground() - IOException: " + ex.getMessage());
				ex.printStackTrace();
			} catch (NoSuchAlgorithmException ex) {
				Log.e(TAG, "SSLContext - NoSuchAlgorithmException: " + ex.getMessage());
				ex.printStackTrace();
			} catch (KeyManagementException ex) {
				Log.e(TAG, "SSL initialization - KeyManagementException: " + ex.getMessage());
				ex.printStackTrace();
			}
			return result;
		}

		/**
		 * Stream input to output
		 *
		 * @param in input stream to read data from
		 * @param out output stream to write read data
		 * @throws IOException if read or write is not possible
		 */
		private void copyStream(InputStream in, OutputStream out, int downloadLength) throws IOException {
			// Copying stream
			int curBytes = 0;
			byte[] buffer = new byte[BUFFER_SIZE_DEFAULT];

			for (int count; ((count = in.read(buffer)) > 0 && !isCancelled()); ) {
				out.write(buffer, 0, count);
				curBytes += count;
				publishProgress(curBytes, downloadLength);
			}

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			FileDownloadTask.this.onDownloadFinish(DownloadResult.CANCELLED);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			FileDownloadTask.this.onDownloadProgress(values[0], values[1]);
		}

		@Override
		protected void onPostExecute(DownloadResult result) {
			super.onPostExecute(result);
			FileDownloadTask.this.onDownloadFinish(result);
		}
	}
	
	/**
	 * Returned code for HTTP request.
	 */
	private static final int RESPONSE_CODE_OK = 200;
	
	/**
	 * Default value for HTTP connection timeout in milliseconds.
	 */
	private static final int CONNECT_TIMEOUT_DEFAULT = 10000;
	
	/**
	 * Default buffer size for file downloading in Bytes.
	 */
	private static final int BUFFER_SIZE_DEFAULT = 64000;
	
	/**
	 * Default minimal length of downloaded content in bytes.
	 */
	private static final int MIN_CONTENT_LENGTH_DEFAULT = 16000;
	
	/**
	 * HTTP URL location of a files to download.
	 */
	private final URL inputUrl;
	
	/**
	 * Location of downloaded files.
	 */
	private final File outputFile;
	
	private final DownloadFeedback downloadFeedback;
	
	/**
	 * Downloading task.
	 */
	private DownloadTask downloadTask = null;
	
	
	/*
	 * Parameters values
	 */
	
	/**
	 * HTTP connection timeout in milliseconds. 
	 */
	private int connectTimeout = CONNECT_TIMEOUT_DEFAULT;
	
	/**
	 * Minimal length of downloaded content in bytes.
	 */
	private int minContentLength = MIN_CONTENT_LENGTH_DEFAULT;
	
	/**
	 * Defines if output file in case of problems should be deleted.
	 */
	private boolean deleteOutputFileOnFail = true;
	
	/**
	 * State of downloading.
	 */
	private boolean cancelled = false;
	
	/**
	 * Result of download process
	 */
	private DownloadResult downloadResult;

	/**
	 * use a TLS context of its own; certificates and host names are still verified
	 */
	private boolean sslAllowAll = false;
}
