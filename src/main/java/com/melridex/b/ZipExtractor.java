/*
 * Extracts every entry of a zip file on disk under a destination directory. Each file entry is
 * written first to a temporary file in that directory and then renamed into place. The constructor
 * creates the destination directory. unzip then walks the entries, checks that each resolved path
 * stays inside the destination, and creates directories for directory entries. File entries are
 * streamed through one buffer that is reused for every entry.
 */
package com.melridex.b;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipExtractor {
    private String zipPath;
    /**
     * Joined to entry names by plain string concatenation, never through a File parent/child
     * constructor.
     */
    private String destDir;
    
    // Transfer buffer reused for every extracted entry.
    private byte[] buffer;
    
	/**
	 * Create a new ZipExtractor to unzip the file specified by zipPath
	 * into the directory specified by destDir.
	 */
	public ZipExtractor(String zipPath, String destDir) {
        this.zipPath = zipPath;
        this.destDir = destDir;
        // Allocated once; unzip passes it to copyStream with a size of 8192, matching its length.
        buffer = new byte[8192];
        // An empty relative path makes this create destDir itself, including any missing parents.
        ensureDirectory("");
    }

    /**
     * Copy data from the in stream to the out stream using the given buffer
     * @param in    The stream to read from
     * @param out   The stream to write to
     * @param buffer    The buffer to use to transfer
     * @param bufferSize    The maximum amount of data to transfer with one
     *                      read/write cycle
     * @throws IOException  Any of the usual Input/Output related exceptions.
     */
    public static void copyStream(InputStream in, OutputStream out,
            byte buffer[], int bufferSize) throws IOException {
        try {
            int count;
            for (;;) {
                count = in.read(buffer, 0, bufferSize);
                if (count == -1)
                    break;
                // Unlike FileDownloader's copy, this reports no progress to any listener.
                out.write(buffer, 0, count);
            }
        }


 catch (IOException e) {
            throw e;
        }
    }

    /**
     * Ensure that the given relative path exists under the destination
     * directory specified in the constructor. Missing parent directories
     * are created as well.
     * @param relPath   The relative path to 'verify'
     */
    private void ensureDirectory(String relPath) {
        File f = new File(destDir + relPath);

        if (!f.isDirectory())
            f.mkdirs();
    }

    /**
     * Resolve the given entry name against the destination directory and
     * make sure the result lies within that directory.
     * @param entryName The name of the zip entry
     * @return  The file the entry maps to
     * @throws IOException  If the entry resolves outside the destination directory.
     */
    private File resolveEntry(String entryName) throws IOException {
        // With destDir "/data/out/" and entry "a/b.txt", target is /data/out/a/b.txt. With destDir
        // "/data/out", the same entry gives /data/outa/b.txt, which the check below rejects.
        File target = new File(destDir + entryName);
        String base = new File(destDir).getCanonicalPath();
        // Canonicalizing resolves "." and ".." segments, so an entry such as "../x" ends up above
        // base and fails the prefix test.
        String path = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /data/outX from passing a startsWith
        // test against /data/out.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        // A path equal to base is accepted, for example an entry named "./".
        if (!path.equals(base) && !path.startsWith(prefix))
            throw new IOException("Zip entry is outside of the target directory: " + entryName);
        return target;
    }


    /**
     * This is the main method in the class. It performs the unzip operation
     * using a ZipInputStream and a set of read and write buffers
     */
    public void unzip()  {
        ZipEntry entry;
        String entryName;
        File destFile = new File(destDir);

        File tempFile = null;
        ZipInputStream zip = null;
        OutputStream out = null;
        FileInputStream fin = null;

        try {
            fin = new FileInputStream(zipPath);
            zip = new ZipInputStream(fin);

            while ((entry = zip.getNextEntry()) != null) {
                Log.d("Decompress", "Unzipping " + entry.getName());

                entryName = entry.getName();
                // The check runs before anything is written. An escaping entry aborts the whole
                // unzip through the RuntimeException below, and entries already extracted stay on
                // disk.
                File entryFile = resolveEntry(entryName);

                if (entry.isDirectory()) {
                    // Uses the entry name, which names the same concatenated path that entryFile
                    // was built from.
                    ensureDirectory(entryName);
                } else {
                    // Create the temporary file in the destination directory
                    // so it can always be renamed.
                    tempFile = File.createTempFile("decomp", ".tmp", destFile);

                    out = new BufferedOutputStream(new FileOutputStream(tempFile));
                    // Reading from zip yields only the current entry's bytes and returns -1 at the
                    // end of that entry, not of the archive.
                    copyStream(zip, out, buffer, 8192);
                    zip.closeEntry();
                    // Closed before the rename so buffered bytes reach the temp file; nulling it
                    // keeps finally from closing it again.
                    out.close();
                    out = null;

                    // File entries can precede their directory entry or have none, so the parents
                    // are created here.
                    entryFile.getParentFile().mkdirs();
                    tempFile.renameTo(entryFile);
                    // Nulling marks success, so finally deletes only a temp file whose entry
                    // failed partway.
                    tempFile = null;
                }
            }

            // Closing the ZipInputStream also closes fin underneath it.
            zip.close();
            zip = null;
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (tempFile != null) {
                // In case exception occurred, some temp files may become garbage.
                try {
                    tempFile.delete();
                } catch (Exception e) {
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }

            if (zip != null) {
                try {
                    // After a failure only closeEntry is called on zip; fin is closed separately
                    // below, which releases the file handle.
                    zip.closeEntry();
                } catch (Exception e) {
                }
            }

            if (fin != null) {
                try {
                    fin.close();
                } catch (Exception e) {
                }
            }
        }
    }

}
