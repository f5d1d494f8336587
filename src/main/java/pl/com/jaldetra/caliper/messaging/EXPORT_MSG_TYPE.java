/*
 * Names the three export packet kinds that MessageFactory tells apart by header bytes.
 */
package pl.com.jaldetra.caliper.messaging;

public enum EXPORT_MSG_TYPE {
    INFO, AREA, RECORDS
}
