/*
 * Checks two edges of ResultStorage.saveToFile. A suffix it does not know reports success yet
 * writes no file. A plain file where the folder should be makes it return false.
 */
package sound.storage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultStorageTest {
    private final File folder = new File(Environment.getExternalStorageDirectory(), ResultStorage.folderName);

    @Test
    public void unknownSuffixWritesNothing() {
        assertTrue(ResultStorage.saveToFile("pdf", "1", "2", "3", "00:01"));
        assertFalse(new File(folder, "result.pdf").exists());
    }

    @Test
    public void unwritableFolderGivesFalse() throws Exception {
        // createNewFile returning true proves nothing was there before.
        assertTrue(folder.createNewFile());
        assertFalse(ResultStorage.saveToFile("csv", "1", "2", "3", "00:01"));
    }
}
