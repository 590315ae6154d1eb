/*
 * Checks ZipExtractor against archives built on the fly in a temporary folder. zip writes name and
 * text pairs into a file. Each test unpacks it into a "mall" folder under the same root and reads
 * the results back. The cases are ordinary files and folders, an entry whose name leads outside
 * the target, and a file whose folder has no entry of its own.
 */
package com.melridex.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipExtractorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Arguments come in pairs, name then content. A null content writes an entry with no bytes, as
     * for the folder entry "1001/", and an odd count throws ArrayIndexOutOfBoundsException.
     */
    private File zip(String... namesAndTexts) throws IOException {
        File file = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                if (namesAndTexts[i + 1] != null) {
                    out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void unzipsFilesAndFoldersIntoTheTarget() throws IOException {
        File dest = new File(tmp.getRoot(), "mall");
        File zip = zip("1001/", null, "1001/floor1.mbs", "map one", "list.xml", "<floors/>");

        // The target is passed with a trailing separator, the form every test here uses.
        new ZipExtractor(zip.getPath(), dest.getPath() + File.separator).unzip();

        assertEquals("map one", read(new File(dest, "1001/floor1.mbs")));
        assertEquals("<floors/>", read(new File(dest, "list.xml")));
    }

    @Test
    public void refusesAnEntryThatClimbsOutOfTheTarget() throws IOException {
        File dest = new File(tmp.getRoot(), "mall");
        File zip = zip("ok.txt", "fine", "../escaped.txt", "bad");

        // ZipExtractor must report the escape as a RuntimeException wrapping an IOException.
        // "mall/../escaped.txt" would land at the temporary root, which is checked afterwards.
        try {
            new ZipExtractor(zip.getPath(), dest.getPath() + File.separator).unzip();
            fail("an entry outside the target was unpacked");
        } catch (RuntimeException expected) {
            assertEquals(IOException.class, expected.getCause().getClass());
        }
        assertFalse(new File(tmp.getRoot(), "escaped.txt").exists());
    }

    @Test
    public void aFileWhoseFolderIsNotListedGetsItsFolder() throws IOException {
        File dest = new File(tmp.getRoot(), "mall");
        File zip = zip("logo/1001.png", "logo");

        new ZipExtractor(zip.getPath(), dest.getPath() + File.separator).unzip();

        assertEquals("logo", read(new File(dest, "logo/1001.png")));
        // The only child of the target is the created "logo" folder, so no stray file or folder
        // came out of the entry.
        assertEquals(1, dest.list().length);
    }
}
