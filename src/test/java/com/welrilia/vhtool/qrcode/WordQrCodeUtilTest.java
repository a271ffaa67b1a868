/*
 * Tests WordQrCodeUtil.insertQrCodeToWord using a small PNG and a one-paragraph template holding
 * the {{qrcode}} tag, both rebuilt in a temporary folder before each test. One test checks that
 * the tag text is replaced by the embedded image in the first run. The other checks that a failed
 * output write surfaces as a RuntimeException and that the template is not left open.
 */
package com.welrilia.vhtool.qrcode;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.apache.poi.xwpf.usermodel.XWPFPicture;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.*;

public class WordQrCodeUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File png;
    private String template;

    @Before
    public void writeInputs() throws IOException {
        png = tmp.newFile("qr.png");
        // A blank 20x20 image is enough, because the test only compares its raw bytes.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        File docx = tmp.newFile("template.docx");
        try (XWPFDocument doc = new XWPFDocument(); FileOutputStream out = new FileOutputStream(docx)) {
            // The tag sits alone in the first run of the first paragraph, which is where
            // insertsImageAtTag looks for the picture.
            doc.createParagraph().createRun().setText("{{qrcode}}");
            doc.write(out);
        }
        template = docx.getPath();
    }

    @Test
    public void insertsImageAtTag() throws IOException {
        String out = new File(tmp.getRoot(), "out.docx").getPath();

        WordQrCodeUtil.insertQrCodeToWord(png, template, out);

        try (XWPFDocument doc = new XWPFDocument(new FileInputStream(out))) {
            XWPFParagraph paragraph = doc.getParagraphs().get(0);
            assertFalse(paragraph.getText().contains("qrcode"));
            XWPFPicture picture = paragraph.getRuns().get(0).getEmbeddedPictures().get(0);
            // The embedded picture data must equal the PNG file byte for byte.
            assertArrayEquals(Files.readAllBytes(png.toPath()), picture.getPictureData().getData());
            // The expected width of 232.5 is checked within 0.01.
            assertEquals(232.5, picture.getWidth(), 0.01);
        }
    }

    @Test
    public void missingOutputFolderThrowsWithIoCauseAndClosesTemplate() throws IOException {
        // The "missing" folder is never created, so writing the output must fail.
        String out = new File(tmp.getRoot(), "missing/out.docx").getPath();
        try {
            WordQrCodeUtil.insertQrCodeToWord(png, template, out);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
        // Resolved to its real path because the descriptor links under /proc point at resolved
        // paths.
        Path templateFile = Paths.get(template).toRealPath();
        // On Linux, each entry in /proc/self/fd is a symbolic link to a file this process holds
        // open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("template left open", fds.anyMatch(fd -> {
                try {
                    return Files.readSymbolicLink(fd).equals(templateFile);
                } catch (IOException e) {
                    // An entry whose link cannot be read counts as not matching.
                    return false;
                }
            }));
        }
    }
}
