/*
 * Resolves translation keys to display text for the chat UI and keeps the sources in step with the
 * chosen language. Selecting a language stores it, marks both maps invalid and initialises
 * LocalLanguageManager. It then starts an asynchronous read of the matching ECK_<code>.ini entry
 * from a zip file and synchronously loads the bundled asset with the same name. The static
 * getLangKey methods try the zip map, the asset map, LocalLanguageManager and then the game's
 * dialog cache, and can fill {0} and {1} placeholders. Shared state is held in concurrent maps and
 * volatile fields, because the zip is parsed on an io thread and its result is applied on the main
 * thread.
 */
package com.dalrolio.ecg.chatui.language;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolio.chat.log.SDKLog;
import com.dalrolio.chat.unity.comm.UnityManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.internal.Util;
import okio.Okio;

import skin.support.utils.ContextUtil;

public class LanguageManager {
    private final static String TAG = "LanguageManager";
    /**
     * retry(3) resubscribes up to three more times, so the zip is read at most four times before
     * failure becomes an empty map.
     */
    private static final int RETRY_COUNT = 3;//重试次数
    /**
     * prepareLanguage never clears this cache, so game text fetched for one language stays after a
     * switch.
     */
    private GameLanguageCache mGameCache = new GameLanguageCache();
    private volatile Language mLanguage;
    /**
     * This flag gates both maps in getLangByKey. It is false only between a switch and the next
     * refresh. Either refresh sets it, so once the asset map loads, the zip map is also consulted
     * with whatever it holds until the new zip result replaces it.
     */
    private volatile boolean mCacheValid;
    private Map<String, String> mNetWorkLanguageMap = new ConcurrentHashMap<>();
    private Map<String, String> mAssetLanguageMap = new ConcurrentHashMap<>();

    /**
     * The JVM initialises this holder class on the first getInstance call, which creates the
     * single instance exactly once.
     */
    private static class Instance {
        public static final LanguageManager instance = new LanguageManager();
    }

    public static LanguageManager getInstance() {
        return Instance.instance;
    }

    private LanguageManager() {
    }

    /**
     * Reloads every time, even for the current language. The language must not be null, because
     * Language.from(String) switches on it.
     */
    public void initLanguage(Context context, String language, String filePath) {
        Language lang = Language.from(language);
        prepareLanguage(context, lang, filePath);
    }

    public Language getmLanguage() {
        return mLanguage;
    }

    /**
     * Empty input and an unchanged language are ignored. Unknown codes map to EN, so switching
     * from EN to an unknown code does nothing.
     */
    public void changeLanguage(Context context, String language, String filePath) {
        if (!TextUtils.isEmpty(language)) {
            Language lang = Language.from(language);
            if (lang != mLanguage) {
               prepareLanguage(context, lang, filePath);
            }
        }
    }

    /**
     * mLanguage is set first, for two reasons: the zip subscriber compares against it, and
     * loadAssetLanguage reads it when building the asset name.
     */
    private void prepareLanguage(Context context, Language lang, String filePath) {
        mLanguage = lang;
        mCacheValid = false;
        LocalLanguageManager.getInstance().init(context, mLanguage);
        loadLanguageFromNet(lang, filePath);
        loadLanguageFromAsset();// 加载asset本地语言
    }

    /**
     * Null or empty keys give an empty string. The maps are used only while mCacheValid is set,
     * with the zip map before the asset map. A null or empty result from those sources, or from
     * LocalLanguageManager, goes to the game's dialog text when its API is present. Any exception
     * is logged and whatever result was reached is kept.
     */
    private String getLangByKey(String key) {
        String result = "";
        try {
            if (TextUtils.isEmpty(key)) {
                return result;
            }

            if (mCacheValid && mNetWorkLanguageMap.containsKey(key)) {
                result = mNetWorkLanguageMap.get(key);
            } else if (mCacheValid && mAssetLanguageMap.containsKey(key)) {
                result = mAssetLanguageMap.get(key);
            } else {
                result = LocalLanguageManager.getLangKey(key);
            }

            if ((result == null || result.equals("") || result.length() == 0) && UnityManager.get().getAPI() != null) {
                result = getDialogFromGame(key);
            }
        } catch (Exception ex) {
            SDKLog.e(TAG, "getLangKey", ex);
        }
        // Only a null result falls back to the key itself; an empty string is returned unchanged.
        if (result == null) {
            return key;
        }
        return result;
    }

    /**
     * Replaces every "{0}" with v0, and a null v0 removes the placeholder. For example, with v0
     * "3", the text "{0} min" becomes "3 min". An empty lookup gives "" without any substitution.
     */
    private String getLangByKey(String key, String v0) {
        String result = getLangByKey(key);
        if (TextUtils.isEmpty(result)) {
            result = "";
        } else {
            v0 = v0 == null ? "" : v0;
            result = result.replace("{0}", v0);
        }
        return result;
    }

    /**
     * "{0}" is replaced first, so a v0 that contains "{1}" is itself substituted by v1 in the
     * second pass.
     */
    private String getLangByKey(String key, String v0, String v1) {
        String result = getLangByKey(key);
        if (TextUtils.isEmpty(result)) {
            result = "";
        } else {
            v0 = v0 == null ? "" : v0;
            v1 = v1 == null ? "" : v1;
            result = result.replace("{0}", v0).replace("{1}", v1);
        }
        return result;
    }

    public static String getLangKey(String key) {
        return LanguageManager.getInstance().getLangByKey(key);
    }

    public static String getLangKey(String key, String v0) {
        return LanguageManager.getInstance().getLangByKey(key, v0);
    }

    public static String getLangKey(String key, String v0, String v1) {
        return LanguageManager.getInstance().getLangByKey(key, v0, v1);
    }

    /**
     * Input that LanguageHelper classes as simplified or traditional Chinese is normalised to
     * zh_CN or zh_TW, and other input is used verbatim. For example, "fr" is looked up as
     * "lang_fr".
     */
    public static String getOriginalLangByKey(String language) {
        String zhKey;
        if (LanguageHelper.isZhCN(language)) {
            zhKey = "zh_CN";
        } else if (LanguageHelper.isZhTW(language)) {
            zhKey = "zh_TW";
        } else {
            zhKey = language;
        }
        return getLangKey("lang_" + zhKey);
    }

    /**
     * 使用rx异步读取语言包文件
     */
    @SuppressLint("CheckResult")
    private void loadLanguageFromNet(Language lang, String filePath) {
        // retry comes before onErrorReturnItem, so the read is retried before failure turns into
        // an empty map. The parsing runs on an io thread, and the result arrives on the main
        // thread.
        loadSingleLanguage(lang, filePath)
                .retry(RETRY_COUNT)
                .onErrorReturnItem(new HashMap<>())
                .subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<HashMap<String, String>>() {
                    @Override
                    public void accept(HashMap<String, String> result) {
                        // Results for a language that has since been replaced are dropped, so they
                        // cannot overwrite the map for the newer language.
                        if (lang == mLanguage) {
                            refreshCache(result);
                        }
                    }
                });
    }

    /**
     * The clear and putAll steps are separate, so a lookup between them misses this map and falls
     * through to the later sources.
     */
    private void refreshCache(HashMap<String, String> result) {
        mNetWorkLanguageMap.clear();
        mNetWorkLanguageMap.putAll(result);
        mCacheValid = true;
    }

    /**
     * Single.create defers the read until subscription, so each retry reads the zip again.
     */
    private Single<HashMap<String, String>> loadSingleLanguage(Language lang, String filePath) {
        return Single.create(new SingleOnSubscribe<HashMap<String, String>>() {
            @Override
            public void subscribe(SingleEmitter<HashMap<String, String>> emitter) throws Exception {
                HashMap<String, String> map = getLanguageMap(lang, filePath);
                emitter.onSuccess(map);
            }
        });
    }

    /**
     * A line is kept only if splitting it on "=" gives exactly two non-empty parts, trimmed. For
     * example, "k = v" stores k→v, while "a=b=c" and "k=" are skipped. A later duplicate key
     * overwrites an earlier one.
     */
    private HashMap<String, String> getLanguageMap(Language lang, String filePath) {
        HashMap<String, String> map = new HashMap<>();
        StringBuffer stringBuffer = readLanguageBuffer(lang, filePath);
        String[] strs = stringBuffer.toString().split("\\r?\\n");
        if (strs.length == 0) {
            return map;
        }
        for (String str : strs) {
            if (!TextUtils.isEmpty(str)) {
                String[] value_str = str.trim().split("=");
                if (value_str.length == 2 && !TextUtils.isEmpty(value_str[0]) && !TextUtils.isEmpty(value_str[1])) {
                    map.put(value_str[0].trim(), value_str[1].trim());
                }
            }
        }
        return map;
    }

    /**
     * An empty path or a missing file gives an empty buffer rather than an error, so no retry
     * follows. Entry names are matched case-insensitively on their ending, so "x/ECK_fr.ini" also
     * matches for FR, and the texts of all matching entries are appended.
     */
    private StringBuffer readLanguageBuffer(Language lang, String filePath) {
        StringBuffer stringBuffer = new StringBuffer();
        if (TextUtils.isEmpty(filePath)) {
            return stringBuffer;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            return stringBuffer;
        }

        String suffix = getLanguageFilePrefix(lang).toLowerCase();

        ZipInputStream is = null;
        try {
            is = new ZipInputStream(new FileInputStream(file));
            ZipEntry ze = is.getNextEntry();// get the next zip entry
            while (ze != null) {
                String file_name = ze.getName();
                if (TextUtils.isEmpty(file_name)) {
                    ze = is.getNextEntry();
                    continue;
                }
                if (file_name.toLowerCase().endsWith(suffix)) {
                    // ZipInputStream reports end of stream at the end of the current entry, so
                    // this reads one entry only. The buffered source is not closed, which leaves
                    // the stream open for getNextEntry.
                    stringBuffer.append(Okio.buffer(Okio.source(is)).readUtf8());
                }
                ze = is.getNextEntry();
            }
        } catch (Exception e) {
            SDKLog.e(TAG, "readLanguageBuffer", e);
            // Rethrowing makes the Single fail, which triggers retry. The finally block closes the
            // stream first.
            throw new RuntimeException(e);
        } finally {
            Util.closeQuietly(is);
        }
        return stringBuffer;
    }

    private String getLanguageFilePrefix(Language lang) {
        return "ECK_" + lang.value() + ".ini";
    }

    /**
     * Reads the asset named after mLanguage and falls back to ECK_en.ini only when that asset is
     * missing. Any other failure, including a null mLanguage, is printed and returns the lines
     * read so far.
     */
    public List<String> loadAssetLanguage() {
        BufferedReader bf = null;
        List<String> strings = new ArrayList<String>();
        try {
            String name = "ECK_" + mLanguage.value() + ".ini";
            InputStreamReader inputReader;
            try {
                inputReader = new InputStreamReader(ContextUtil.getAppContext().getResources().getAssets().open(name));
            } catch (FileNotFoundException e) {
                inputReader = new InputStreamReader(ContextUtil.getAppContext().getResources().getAssets().open("ECK_" + "en" + ".ini"));
            }
            bf = new BufferedReader(inputReader);
            String str;
            while ((str = bf.readLine()) != null) {
                strings.add(str.trim());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        } finally {
            Util.closeQuietly(bf);
        }
        return strings;
    }

    private HashMap<String, String> loadLanguageMapFromAsset() {
        HashMap<String, String> map = new HashMap<>();
        // With debug logging on, this reads the asset a second time just for the log line.
        if (SDKLog.isDebugLoggable()) {
            SDKLog.d(TAG, "loadAssetLanguage():" + loadAssetLanguage());
        }
        List<String> strings = loadAssetLanguage();
        if (strings.size() == 0) {
            return map;
        }
        for (String str : strings) {
            if (!TextUtils.isEmpty(str)) {
                String[] valueArray = str.trim().split("=");
                if (valueArray.length == 2 && !TextUtils.isEmpty(valueArray[0]) && !TextUtils.isEmpty(valueArray[1])) {
                    map.put(valueArray[0].trim(), valueArray[1].trim());
                }
            }
        }
        return map;
    }

    @SuppressLint("CheckResult")
    private void loadLanguageFromAsset() {
        // Runs on the calling thread, unlike the zip load, so its map is ready when
        // prepareLanguage returns.
        refreshAssetCache(loadLanguageMapFromAsset());
    }

    private void refreshAssetCache(HashMap<String, String> result) {
        mAssetLanguageMap.clear();
        mAssetLanguageMap.putAll(result);
        mCacheValid = true;
    }

    private Single<HashMap<String, String>> loadSingleAssetLanguage() {
        return Single.create(new SingleOnSubscribe<HashMap<String, String>>() {
            @Override
            public void subscribe(SingleEmitter<HashMap<String, String>> emitter) throws Exception {
                HashMap<String, String> map = loadLanguageMapFromAsset();
                emitter.onSuccess(map);
            }
        });
    }

    /**
     * Goes straight to the game cache, skipping the maps and LocalLanguageManager.
     */
    public String getDialogFromGame(String key) {
        return mGameCache.getDialogFromGame(key);
    }

    public String getDialogFromGameXml(String key) {
        return mGameCache.getDialogFromGameXml(key);
    }
}
