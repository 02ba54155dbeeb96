// Small working replacement for Firebase Storage's StorageReference for this app: a path inside the
// local bucket folder (system property "firebase.storage.bucket"); not the real SDK.
package com.google.firebase.storage;

import androidx.annotation.NonNull;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    // Empty segments are dropped, so "a//b/" and "/a/b" both name "a/b".
    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder sb = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (sb.length() > 0) sb.append('/');
            sb.append(segment);
        }
        return new StorageReference(sb.toString());
    }

    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        File source = objectFile();
        if (source == null) return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(absent()));
        // The copy runs on the calling thread before the task is returned, unlike the real SDK,
        // which downloads in the background.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        } catch (Exception e) {
            return new FileDownloadTask(Tasks.<FileDownloadTask.TaskSnapshot>forException(e));
        }
        return new FileDownloadTask(Tasks.forResult(new FileDownloadTask.TaskSnapshot()));
    }

    @NonNull
    public Task<StorageMetadata> getMetadata() {
        File source = objectFile();
        if (source == null) return Tasks.forException(absent());
        return Tasks.forResult(new StorageMetadata(source.lastModified()));
    }

    private File objectFile() {
        String bucket = System.getProperty("firebase.storage.bucket");
        if (bucket == null || bucket.isEmpty() || path.isEmpty()) return null;
        File file = new File(bucket, path);
        return file.isFile() ? file : null;
    }

    /**
     * A missing object fails with FileNotFoundException here, where the real SDK fails with a
     * StorageException.
     */
    private Exception absent() {
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
