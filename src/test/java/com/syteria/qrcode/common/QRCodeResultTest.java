/*
 * Checks how QRCodeResult types decoded text and recovers it, and how IsChineseOrNot judges
 * characters. read builds each result the way the scanner delivers it, as UTF-8 bytes that each
 * appear as one ISO-8859-1 character.
 */
package com.syteria.qrcode.common;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a decoded code's text is read back and typed. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeResultTest {

    /** The text as the scanner hands it on: its UTF-8 bytes read one byte a character. */
    private static QRCodeResult read(String text) {
        QRCodeResult result = new QRCodeResult();
        result.setResult(new Result(new String(text.getBytes(UTF_8), ISO_8859_1), null, null, BarcodeFormat.QR_CODE));
        return result;
    }

    @Test
    public void typesLoginLinksEvenOverHttpThenWebLinksThenAllElse() {
        // A txz.qq.com link over plain http still counts as a login. https is a URL, and ftp and
        // plain text count as OTHER, with the text given back as it was.
        assertEquals(QRCodeResult.QRType.LOGIN, read("http://txz.qq.com/p?k=1").getQrType());
        QRCodeResult url = read("https://example.com/a");
        assertEquals(QRCodeResult.QRType.URL, url.getQrType());
        assertEquals("https://example.com/a", url.getText());
        QRCodeResult ftp = read("ftp://example.com/a");
        assertEquals(QRCodeResult.QRType.OTHER, ftp.getQrType());
        assertEquals("ftp://example.com/a", ftp.getText());
        assertEquals(QRCodeResult.QRType.OTHER, read("你好").getQrType());
    }

    @Test
    public void textThatCarriesAReplacementCharacterStaysUtf8() {
        assertEquals("a\uFFFD你好", read("a\uFFFD你好").getText());
    }

    @Test
    public void onlyReplacementAndNoncharacterFailTheCharacterCheck() {
        // The empty string and U+FFFE pass the check, while U+FFFD and U+FFFF fail it.
        assertTrue(IsChineseOrNot.isChineseCharacter("你好 abc\uFFFE"));
        assertTrue(IsChineseOrNot.isChineseCharacter(""));
        assertFalse(IsChineseOrNot.isChineseCharacter("a\uFFFD"));
        assertFalse(IsChineseOrNot.isChineseCharacter("a\uFFFF"));
        // isSpecialCharacter matches the Latin-1 form of U+FFFD, not the character itself.
        assertTrue(IsChineseOrNot.isSpecialCharacter("a\u00ef\u00bf\u00bd"));
        assertFalse(IsChineseOrNot.isSpecialCharacter("a\uFFFD"));
    }
}
