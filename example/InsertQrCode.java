/*
 * Command-line entry that passes an image file, template path and output path to
 * WordQrCodeUtil.insertQrCodeToWord.
 */
import com.welrilia.vhtool.qrcode.WordQrCodeUtil;

import java.io.File;

/** Usage: InsertQrCode <image> <template.docx> <output.docx> */
public class InsertQrCode {
    public static void main(String[] args) {
        WordQrCodeUtil.insertQrCodeToWord(new File(args[0]), args[1], args[2]);
    }
}
