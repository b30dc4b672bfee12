/*
 * Mostly static helpers for the app's older screens; the only shared state is a font cache and the
 * reshape flag. Text helpers pass strings through or filter them. Time helpers turn the clock into
 * epoch units or a Jalali date string. File helpers read and write UTF-8 text under the app's
 * internal dirs and JPEGs under external storage. The XML helpers parse server or local XML
 * through XMLParser into lists of string maps, one per item element, and the news variants
 * delegate to NewsParser.
 */
package com.dalvenor.app.utilities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Patterns;
import android.widget.ImageView;
import android.widget.Toast;

import com.dalvenor.app.R;
import com.dalvenor.app.common.NewsParser;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers of the older screens: text, fonts, time, files, XML lists and device checks.
 */
public class Utilities {
    /**
     * Guarded by its own monitor in getFont, so each asset font is created once per process even
     * with concurrent callers.
     */
    private static final Map<String, Typeface> fonts = new HashMap<String, Typeface>();
    private static boolean reshape;

    // ---- text and fonts ----

    /**
     * Persian letters are joined by the platform's text shaping, so the text is returned as is.
     * The flag set by setReshape (pref "reshape") is kept, but no shaping library is served.
     */
    public static String reshape(String text) {
        return text;
    }

    public static void setReshape(boolean on) {
        reshape = on;
    }

    /** Same as reshape, for HTML shown in a WebView. */
    public static String reshape_browser(String html) {
        return reshape(html);
    }

    /** The typeface of asset fonts/&lt;name&gt;.ttf, loaded once. */
    public static Typeface getFont(Context context, String name) {
        synchronized (fonts) {
            Typeface typeface = fonts.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
                fonts.put(name, typeface);
            }
            return typeface;
        }
    }

    public static String stripHtmlTags(String html) {
        // Removes everything from a < to the next >, so "<b>Hi</b>" gives "Hi"; entities such as
        // &amp; stay as they are. Null gives "".
        return html == null ? "" : html.replaceAll("<[^>]*>", "");
    }

    public static boolean isValidEmail(String email) {
        // Null counts as invalid instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String joinString(String[] items, String separator) {
        StringBuilder joined = new StringBuilder();
        // The separator goes only between items: {"a","b","c"} with ", " gives "a, b, c", and an
        // empty array gives "".
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                joined.append(separator);
            }
            joined.append(items[i]);
        }
        return joined.toString();
    }

    /** The items of b that are not in a (Sync: arrayDiff(server, local) are the local ones to send). */
    public static String[] arrayDiff(String[] a, String[] b) {
        // Lookups are linear, so the cost is a.length times b.length. The order and duplicates of
        // b are kept: a={x}, b={y,x,y} gives {y,y}.
        List<String> others = Arrays.asList(a);
        List<String> diff = new ArrayList<String>();
        for (String item : b) {
            if (!others.contains(item)) {
                diff.add(item);
            }
        }
        return diff.toArray(new String[diff.size()]);
    }

    public static String md5(String text) {
        try {
            // Each byte is masked with 0xff so negative bytes print as two hex digits; the result
            // is 32 lowercase hex characters. Checked exceptions are rethrown unchecked so callers
            // need no try.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---- time ----

    /** Now, in epoch seconds. */
    public static long time() {
        // Integer division drops the milliseconds.
        return System.currentTimeMillis() / 1000;
    }

    /** Now, in epoch milliseconds. */
    public static long miliTime() {
        return System.currentTimeMillis();
    }

    /** "n units ago" for epoch seconds; "" when secs is not a number. */
    public static String humanTime(String secs) {
        try {
            // Null, blank or non-numeric input, or any failure in the conversion, gives "" instead
            // of an exception.
            return TimeAgo.convert(Long.parseLong(secs.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    /** The Jalali (Persian calendar) date and time of ms, as yyyy/mm/dd hh:mm. */
    public static String jalaliDate(long ms) {
        // Uses the default time zone, so both the date and the hh:mm are device-local.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        int gy = c.get(Calendar.YEAR), gm = c.get(Calendar.MONTH) + 1, gd = c.get(Calendar.DAY_OF_MONTH);
        int[] monthStart = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
        int gy2 = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (gy2 + 3) / 4 - (gy2 + 99) / 100 + (gy2 + 399) / 400 + gd + monthStart[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        // Past day 365 of the block, the extra whole years move into jy and days becomes the
        // zero-based day of the year; for example, 400 adds one year and leaves day 34.
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        // Here days is zero-based within the year. Below 186 each month spans 31 days, so 40 gives
        // month 2, day 10. From 186 on each spans 30, so 200 gives month 7, day 15.
        long jm = days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30;
        long jd = days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30;
        return String.format("%d/%02d/%02d %02d:%02d", jy, jm, jd, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    }

    // ---- device ----

    public static int getWidth(Context context) {
        // Pixel width of the display in its current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Gives 0 when the package lookup fails; getAppVersionName gives "" in that case.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean connectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as offline.
        return info != null && info.isConnected();
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // The lookup throws for a package that is not installed, which is the only signal
            // used.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The Klaket media player app. */
    public static boolean isKlaketInstalled(Context context) {
        return isInstalled(context, "co.sharang.klaket");
    }

    /** The Cafe Bazaar store app. */
    public static boolean isBazaarInstalled(Context context) {
        return isInstalled(context, "com.farsitel.bazaar");
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text also serves as the clip's label.
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }

    /** Shows the favourite star filled or empty. */
    public static void faveToggle(Context context, ImageView star, boolean fave) {
        star.setImageResource(fave ? R.drawable.star_pressed : R.drawable.star_normal);
    }

    /** Unread messages ("ما و شما"), as counted by Api.checkNewMessageIfNeeded. */
    public static int mavashoma_unread_count(Context context) {
        return context.getSharedPreferences("dalvenor", Context.MODE_PRIVATE).getInt("newMessagesCount", 0);
    }

    // ---- files ----

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Reads until read returns 0 or -1, then closes the stream. It decodes the whole buffer as
        // UTF-8 at once, so a multi-byte character split across chunks stays intact.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    /** The content of file, "" when it is missing or unreadable. */
    static String readFile(File file) {
        try {
            // A missing file and a read error both give "", so callers can't tell them from an
            // empty file.
            return file.exists() ? read(new FileInputStream(file)) : "";
        } catch (IOException e) {
            return "";
        }
    }

    public static void writeFile(File file, String content) throws IOException {
        // Creates missing parent dirs first; an existing file is overwritten, and the stream is
        // closed even when the write fails.
        file.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }

    /** A file of the app's cache dir, "" when absent. */
    public static String getCache(Context context, String fileName) {
        return readFile(new File(context.getCacheDir(), fileName));
    }

    /** &lt;name&gt;.xml from the files dir (written by Api.updateList), else from the assets; "" if neither. */
    public static String readLocalXml(Context context, String name) {
        File file = new File(context.getFilesDir(), name + ".xml");
        // A copy in the files dir wins over the bundled asset; if it exists but can't be read, the
        // result is "" with no fallback to the asset.
        if (file.exists()) {
            return readFile(file);
        }
        try {
            return read(context.getAssets().open(name + ".xml"));
        } catch (IOException e) {
            return "";
        }
    }

    public static void DeleteRecursive(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children go first because a directory can only be deleted once empty; listFiles
                // gives null for a plain file, which ends the recursion.
                DeleteRecursive(child);
            }
        }
        file.delete();
    }

    public static Bitmap downloadBitmap(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        InputStream in = connection.getInputStream();
        try {
            // Null when the body is not a decodable image; connection and I/O errors are thrown to
            // the caller.
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }

    /** Writes bitmap as JPEG to &lt;external storage&gt;/dalvenor/&lt;dir&gt;/&lt;file&gt;. */
    public static boolean saveImageOnSD(Bitmap bitmap, String dir, String file) {
        if (bitmap == null) {
            return false;
        }
        try {
            File target = new File(Environment.getExternalStorageDirectory(), "dalvenor/" + dir + "/" + file);
            target.getParentFile().mkdirs();
            OutputStream out = new FileOutputStream(target);
            // Writes JPEG at quality 90 whatever extension the file name has; the result is what
            // compress reports.
            boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return written;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** As above, then adds the picture to the gallery and says how it went. */
    public static boolean saveImageOnSD(Context context, Bitmap bitmap, String dir, String file) {
        boolean saved = saveImageOnSD(bitmap, dir, file);
        if (saved) {
            // Rebuilds the same path the inner overload used; the media scan makes the file show
            // up in gallery apps.
            File target = new File(Environment.getExternalStorageDirectory(), "dalvenor/" + dir + "/" + file);
            MediaScannerConnection.scanFile(context, new String[] { target.getPath() }, null, null);
        }
        // A toast is shown on success and on failure.
        Toast.makeText(context, saved ? "تصویر ذخیره شد" : "ذخیره تصویر ممکن نشد", Toast.LENGTH_SHORT).show();
        return saved;
    }

    // ---- XML ----

    public static boolean isXML(String content) {
        // True only when the text parses as well-formed XML.
        return content != null && new XMLParser().getDomElement(content) != null;
    }

    private static ArrayList<HashMap<String, String>> itemsToArray(String xml, String... keys) {
        ArrayList<HashMap<String, String>> items = new ArrayList<HashMap<String, String>>();
        XMLParser parser = new XMLParser();
        Document doc = parser.getDomElement(xml);
        if (doc != null) {
            // Takes every item element at any depth. Each key gets the text of the first element
            // of that name under the item, or "" when there is none.
            NodeList nodes = doc.getElementsByTagName("item");
            for (int i = 0; i < nodes.getLength(); i++) {
                HashMap<String, String> map = new HashMap<String, String>();
                for (String key : keys) {
                    map.put(key, parser.getValue((Element) nodes.item(i), key));
                }
                // Titles go through reshape, which returns them unchanged.
                map.put("title", reshape(map.get("title")));
                items.add(map);
            }
        }
        return items;
    }

    /** Popup menu items: id, title, type, icon, checked. */
    public static ArrayList<HashMap<String, String>> xmlToArray(String xml) {
        return itemsToArray(xml, "id", "title", "type", "icon", "checked");
    }

    /** Side menu items: id, title, icon, needLogin, showIfLogined. */
    public static ArrayList<HashMap<String, String>> behindXmlToArray(String xml) {
        return itemsToArray(xml, "id", "title", "icon", "needLogin", "showIfLogined");
    }

    /** The news list of common.NewsParser, each item also under "url" (= link). */
    public static ArrayList<HashMap<String, String>> newsListXmlToArray(String xml) {
        ArrayList<HashMap<String, String>> items = NewsParser.newsListXmlToArray(xml);
        for (HashMap<String, String> item : items) {
            // url mirrors link; an item without link gets a null url.
            item.put("url", item.get("link"));
        }
        return items;
    }

    public static HashMap<String, String> newsListHeaderXmlToArray(String xml) {
        return NewsParser.newsListHeaderXmlToArray(xml);
    }

    public static HashMap<String, Object> newsDetailXmlToArray(String xml) {
        return NewsParser.newsDetailXmlToArray(xml);
    }
}
