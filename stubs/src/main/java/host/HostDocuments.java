// Stand-in for the phone's documents (the Files app's provider behind the system's document picker)
// under Robolectric, the app's host here: a picked file of this machine is handed to the app as a
// content:// URI, as Android's picker does; the provider answers its name and size (query), its type
// from its extension (the phone's MIME table for the audio types, else application/octet-stream)
// and its bytes (openFile, read only).
package host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Locale;
import java.util.Map;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContentResolver;

public class HostDocuments extends ContentProvider {
    public static final String AUTHORITY = "host.documents";

    private static final Map<String, String> AUDIO_TYPES = Map.of("wav", "audio/x-wav", "mp3", "audio/mpeg",
            "flac", "audio/flac", "m4a", "audio/mp4", "aac", "audio/aac", "ogg", "audio/ogg");

    /** The content URI the picker hands the app for [file] (the provider is set up for the app's resolver). */
    public static Uri uri(Context context, File file) {
        ProviderInfo info = new ProviderInfo();
        info.authority = AUTHORITY;
        info.exported = true;
        HostDocuments provider = new HostDocuments();
        provider.attachInfo(context, info);
        ShadowContentResolver.registerProviderInternal(AUTHORITY, provider);
        Uri uri = new Uri.Builder().scheme("content").authority(AUTHORITY).path(file.getAbsolutePath()).build();
        // The bytes as Android's resolver hands them from a provider's file: a FileInputStream.
        ShadowContentResolver resolver = Shadow.extract(context.getContentResolver());
        resolver.registerInputStreamSupplier(uri, () -> {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                return null;
            }
        });
        return uri;
    }

    private static File file(Uri uri) {
        return new File(uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File f = file(uri);
        String[] columns = projection != null ? projection : new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE};
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!f.isFile()) {
            return cursor;
        }
        Object[] row = new Object[columns.length];
        for (int i = 0; i < columns.length; i++) {
            row[i] = columns[i].equals(OpenableColumns.SIZE) ? (Object) f.length()
                    : columns[i].equals(OpenableColumns.DISPLAY_NAME) ? f.getName() : null;
        }
        cursor.addRow(row);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = file(uri).getName();
        String extension = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        return AUDIO_TYPES.getOrDefault(extension, "application/octet-stream");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
