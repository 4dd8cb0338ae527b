/*
 * Static helpers for the app's Android UI and data. They hide the keyboard, normalise names,
 * launch share, email and store intents, delete file trees, show a custom toast and fill a row
 * with letter views. They also load song groups: DesFileDecryptor writes a decrypted copy of a
 * stored file to a working path from StoragePaths, and that copy is parsed line by line and then
 * deleted. Most helpers catch every exception and only log it, so callers never see failures.
 */
package com.lorsanix.android.songcollection.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanix.android.songcollection.R;
import com.lorsanix.android.songcollection.crypto.DesFileDecryptor;
import com.lorsanix.android.songcollection.model.Song;
import com.lorsanix.android.songcollection.model.SongGroup;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AppUtils {

    private AppUtils() {
    }

    public static void hideKeyboard(Context context, View text) {

        try {
            // Any failure, such as a null view or service, is caught and only logged.
            InputMethodManager inputManager = (InputMethodManager)
                    context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(text.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // clean up name
    public static String sanitizeName(String name) {
        // Keeps ASCII letters and digits up to the first '[' and lowercases the result, e.g. "Hey
        // Jude [Live]" gives "heyjude". A null name throws NullPointerException.
        StringBuilder sb = new StringBuilder();

        for (int i = 0, len = name.length(); i < len; i++) {

            // The first '[' ends the scan, so a bracketed suffix and anything after it are
            // dropped.
            if (name.charAt(i) == '[') {
                break;
            }

            if ((name.charAt(i) >= 'a' && name.charAt(i) <= 'z')
                    || (name.charAt(i) >= 'A' && name.charAt(i) <= 'Z')
                    || (name.charAt(i) >= '0' && name.charAt(i) <= '9')) {
                sb.append(name.charAt(i));
            }
        }

        return sb.toString().toLowerCase();
    }

    public static void shareApp(Context context) {
        try {
            final String appPackageName = context.getPackageName();
            String currentAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            // The subject and text are each two strings joined with "-", and the store link for
            // this package is appended to the text.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.great) + "-" + context.getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.like_it) + "-" + currentAppLink);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void sendEmail(Context context, String emailId, String subject, String body) {
        try {
            Intent mailIntent = new Intent();
            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps. The recipient is
            // passed as a one-element array in EXTRA_EMAIL.
            mailIntent.setData(Uri.parse("mailto:"));
            mailIntent.setAction(Intent.ACTION_SENDTO);
            mailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
            mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            mailIntent.putExtra(Intent.EXTRA_TEXT, body);

            context.startActivity(Intent.createChooser(mailIntent, "Send mail..."));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void openDeveloperPage(Context context) {

        try {
            String developerPageUrl = "https://play.google.com/store/apps/developer?id=sample studio";
            openUrl(context, developerPageUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the URL in whichever app handles ACTION_VIEW. If no app handles it, the
     * ActivityNotFoundException is caught and logged here, so callers' catches never see it.
     */
    private static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void rateApp(Context context) {

        try {
            final String appPackageName = context.getPackageName();
            String currentAppLink = "https://play.google.com/store/apps/details?id=" + appPackageName;
            openUrl(context, currentAppLink);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void deleteRecursively(File fileOrDirectory) {

        try {
            // Null or non-writable entries are skipped. A non-writable child therefore stays, and
            // its parent directory then cannot be deleted because it is not empty.
            if (fileOrDirectory == null || !fileOrDirectory.canWrite()) {
                return;
            }

            if (fileOrDirectory.isDirectory()) {
                // Children go first because File.delete only removes empty directories. If
                // listFiles returns null, the resulting exception is swallowed below and this
                // entry is left in place.
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursively(child);
                }
            }

            // The boolean result is ignored, so a failed delete goes unnoticed.
            fileOrDirectory.delete();
        }catch (Exception e){

        }
    }

    public static void showToast(final Context context, final String msg) {

        // Posting to the main looper lets callers use this from any thread; the view and toast are
        // built on the UI thread.
        new Handler(Looper.getMainLooper())
                .post(new Runnable() {
                    @Override
                    public void run() {
                        View toastView = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
                        TextView txt = toastView.findViewById(R.id.textView2);
                        txt.setText(msg);


                        Toast toast = new Toast(context.getApplicationContext());
                        // The toast sits at the bottom, raised by 80dp converted to pixels, e.g.
                        // 160px at density 2.0.
                        toast.setGravity(Gravity.BOTTOM, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources()
                                .getDisplayMetrics()));
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(toastView);
                        toast.show();

                    }
                });
    }

    public static void showAlphabetList(Context context, LinearLayout layoutRowAlphabet, List<String> partialNames) {

        // Old views are removed first, so each call replaces the row instead of appending to it.
        layoutRowAlphabet.removeAllViews();

        LayoutInflater inflator = LayoutInflater.from(context);

        for (String value : partialNames) {
            TextView textView = (TextView) inflator.inflate(R.layout.alphabet_text, null);

            textView.setTextColor(context.getResources().getColor(R.color.close_white));
            textView.setText(value);

            layoutRowAlphabet.addView(textView);
        }
    }

    // Decrypts the song data into a temporary file, parses it and always deletes the temporary file afterwards
    public static List<SongGroup> loadSongs(String key, Context context) {
        // This list is returned even on failure and may then hold groups parsed before the error.
        final List<SongGroup> songGroupList = new ArrayList<>();

        try {
            // The key selects which stored encrypted file to decrypt.
            String encryptedPath = StoragePaths.getHashedPath(context, key);
            DesFileDecryptor.decryptFile("PLACEHOLDER_DES_KEY", encryptedPath, StoragePaths.getDataFilePath(context));

            // If no decrypted file exists, for example because the encrypted file was missing,
            // this open throws and the empty list is returned.
            InputStream is = new BufferedInputStream(new FileInputStream(StoragePaths.getDataFilePath(context)));

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            List<Song> songList = null;
            String name = null;
            int position = 0;
            // Lines come in two forms: group headers "name***position" and song lines "title**id".
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // The header check must come first because a "***" line also contains "**".
                if (line.contains("***")) {
                    name = null;
                    // "Rock***3" gives name "Rock" and position 3. If the split does not give
                    // exactly two parts, the group is "Other" at position 0. A non-numeric
                    // position keeps the previous header's value.
                    String[] strings = line.split("\\*\\*\\*");
                    if (strings != null && strings.length == 2) {
                        name = strings[0];
                        try {
                            position = Integer.parseInt(strings[1]);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        name = "Other";
                        position = 0;
                    }

                    // Each header starts a new list, and the song lines that follow are added to
                    // it.
                    songList = new ArrayList<>();
                    songGroupList.add(new SongGroup(name, songList, position));
                } else if (line.contains("**")) {
                    line = line.trim();
                    line = line.substring(0, line.length());
                    // "Title**abcdefghijk" is kept only when the id is exactly 11 characters. A
                    // song line before any header throws NullPointerException, which the Throwable
                    // catch turns into returning the groups read so far.
                    String[] song = line.split("\\*\\*");
                    if (song.length == 2 && song[1] != null && song[1].length() == 11) {
                        songList.add(new Song(song[0], song[1]));
                    }
                }
            }

            // Groups without songs are dropped. Removing through the iterator avoids
            // ConcurrentModificationException.
            Iterator<SongGroup> songGroupIterator = songGroupList.iterator();
            while (songGroupIterator.hasNext()) {
                SongGroup songGroup = songGroupIterator.next();
                if (songGroup.getSongs() == null || songGroup.getSongs().size() == 0) {
                    songGroupIterator.remove();
                }
            }

            reader.close();
            is.close();
        } catch (IOException e) {
            // On any failure the decrypted copy is deleted, and the groups parsed so far are
            // returned without the empty-group filtering.
            File file = new File(StoragePaths.getDataFilePath(context));
            file.delete();
            return songGroupList;
        } catch (Throwable e) {
            File file = new File(StoragePaths.getDataFilePath(context));
            file.delete();
            return songGroupList;
        }

        // On success the decrypted copy is deleted as well, so it only exists while the list is
        // being built.
        File file = new File(StoragePaths.getDataFilePath(context));
        file.delete();
        return songGroupList;
    }
}
