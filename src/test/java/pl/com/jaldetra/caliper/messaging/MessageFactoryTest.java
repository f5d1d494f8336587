package pl.com.jaldetra.caliper.messaging;

import org.junit.Test;

import pl.com.jaldetra.caliper.checksum.CrcCalculator;

import static org.junit.Assert.assertEquals;

public class MessageFactoryTest {

    @Test
    public void configurationFrameEndsWithTheCrcOfItsText() {
        // CRC-16/CCITT-FALSE check value.
        assertEquals("29B1", new String(CrcCalculator.calculateCRC("123456789")));
        assertEquals("$cp" + new String(CrcCalculator.calculateCRC("$cp")),
                MessageFactory.createConfigurationMessage('c', 'p').toString());
        assertEquals("+1A" + new String(CrcCalculator.calculateCRC("+1A")),
                MessageFactory.createSurveyConfirmationMessage(new char[]{'1', 'A'}).toString());
    }
}
