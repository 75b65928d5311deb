/*
 * Keeps the app's audio cache index in memory as an Android service. AudioCacheStore queries and
 * updates are forwarded to the current cache, while loading, saving and downloading are handed to
 * the AudioCacheLoader, AudioCacheSaver and FileDownloader services through intents. Their results
 * come back as broadcasts to three receivers registered in onCreate; these update this service's
 * fields and re-broadcast under AudioCache action names. Switching cache files takes two steps:
 * requestCache parks the new name in pendingFileName and saves the current cache, and the saver
 * receiver then calls loadCache. onDestroy saves once more and nulls cache.
 */
package com.lorvivik.rayAPP;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements AudioCacheStore {

    /**
     * Name of the cache file whose contents are in cache. It is set only when a load completes and
     * is empty until then; while it is empty, requestCache loads directly and onDestroy saves
     * nothing.
     */
    String loadedFileName = "";
    /**
     * savingFileName and loadingFileName name the save or load in flight. The receivers accept
     * only broadcasts carrying these names, and saveCache and loadCache refuse to restart a job
     * under the same name. Both are reset to "" in onCreate and onDestroy.
     */
    String savingFileName;
    boolean saving;
    String loadingFileName;
    boolean loading;
    /**
     * Cache file to load once the current save finishes; it is empty when nothing is waiting.
     */
    String pendingFileName = "";

    /**
     * Starts as an empty map, is replaced by each completed load, and becomes null in onDestroy.
     */
    AudioCacheStore cache = new AudioCacheMap();
    CacheListener listener;

    /**
     * Each receiver is created and registered once in onCreate, then unregistered and set back to
     * null in onDestroy.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;

    public AudioCacheService() { }

    @Override
    public final void setListener(CacheListener listener)
    {
        // The listener is kept on the service and not handed to cache; cache gets its own
        // ServiceCacheListener in onCreate and after each load.
        this.listener = listener;
    }

    @Override
    public final boolean hasItem(String fromUri) {
        // The store methods from here through generateFilePath forward to cache. While cache is
        // null after onDestroy, getters return false, CacheItem.empty(), CacheState.NONE or "",
        // and setters do nothing.
        return cache != null ? cache.hasItem(fromUri) : false;
    }

    @Override
    public final CacheItem getItem(String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public final void setCached(String fromUri, boolean cached) {
        if (cache != null)
        {
            cache.setCached(fromUri, cached);
        }
    }

    @Override
    public final boolean isCached(String fromUri) {
        return cache != null ? cache.isCached(fromUri) : false;
    }

    @Override
    public final CacheState getStatus(String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public final void setStatus(String fromUri, CacheState status) {
        if (cache != null)
        {
            cache.setStatus(fromUri, status);
        }
    }

    @Override
    public final void setProgressAndStatus(String fromUri, int progress, CacheState status) {
        if (cache != null)
        {
            cache.setProgressAndStatus(fromUri, progress, status);
        }
    }

    @Override
    public final void setProgress(String fromUri, int progress) {
        if (cache != null)
        {
            cache.setProgress(fromUri, progress);
        }
    }

    @Override
    public final void setFilePath(String fromUri, String filePath) {
        if (cache != null)
        {
            cache.setFilePath(fromUri, filePath);
        }
    }

    @Override
    public final String getFilePath(String fromUri) {
        return cache != null ? cache.getFilePath(fromUri) : "";
    }

    @Override
    public final String getCacheDirectory() {
        return cache != null ? cache.getCacheDirectory() : "";
    }

    @Override
    public final String getFileName(String uri){
        return cache != null ? cache.getFileName(uri) : "";
    }

    @Override
    public final String generateFilePath(String fromUri)
    {
        return cache != null ? cache.generateFilePath(fromUri) : "";
    }

    /**
     * Each broadcast method sends an implicit intent with category DEFAULT. Cancelled, loaded and
     * saved put the name in the FILENAME extra, while the three error variants use the FILE extra
     * instead.
     */
    final void broadcastCancelled(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void broadcastLoaded(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    final void loadCache(String fileName) {
        // Nothing happens for an empty name, a null cache, or a name already being loaded, so
        // repeated LOAD_CACHE requests for one file start a single AudioCacheLoader job.
        if (fileName != null && fileName.length() > 0
                && cache != null && !fileName.equals(loadingFileName)) {
            Intent intent = new Intent(this, AudioCacheLoader.class);
            intent.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
            // The loading state is recorded before the loader starts, so the LOADED, CANCELLED or
            // ERROR broadcast it sends can be matched against loadingFileName.
            loading = true;
            loadingFileName = fileName;
            startService(intent);
            // A pending name is used up once its load has been started.
            if (fileName.equals(pendingFileName)) {
                pendingFileName = "";
            }
        }
    }

    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The FILE extra is always present in an error broadcast; here it is empty.
        intent.putExtra("com.lorvivik.rayAPP.extra.FILE", "");
        sendBroadcast(intent);
    }

    final void broadcastErrorForFile(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    final void broadcastErrorWithMessage(String fileName, String message) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.lorvivik.rayAPP.extra.FILE", fileName);
        sendBroadcast(intent);
    }

    /**
     * AUTOPLAY is passed through so a listener can tell whether playback should start once the
     * file is on disk.
     */
    final void broadcastDownloaded(String fromUrl, String toFileName, boolean startPlaying) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUrl);
        intent.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", toFileName);
        intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", startPlaying);
        sendBroadcast(intent);
    }

    final void broadcastDownloading(String fromUrl, String toFileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.DOWNLOADING");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUrl);
        intent.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", toFileName);
        sendBroadcast(intent);
    }

    final void broadcastStatusChange(String fromUrl, CacheState status) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status travels as its enum constant name: CacheState.READY becomes "READY", which
        // CacheState.valueOf turns back into the constant.
        intent.putExtra("com.lorvivik.rayAPP.extra.STATUS", status.name());
        intent.putExtra("com.lorvivik.rayAPP.extra.FILE", fromUrl);
        sendBroadcast(intent);
    }

    final void broadcastDeleted(String fromUrl, String toFileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUrl);
        intent.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", toFileName);
        sendBroadcast(intent);
    }

    final void broadcastSaved(String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.SAVED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this service.
        return new ServiceBinder(this);
    }

    @Override
    public void onCreate() {
        // A null cache or the shared AudioCacheMap.EMPTY is swapped for a map of its own before
        // the listener is attached and updates arrive.
        if (cache == null
                || cache == AudioCacheMap.EMPTY)
        {
            cache = new AudioCacheMap();
        }

        cache.setListener(new ServiceCacheListener(this));
        getExternalCacheDir(); // has the system make the cache folder (apps can't since API 30)

        if (downloaderReceiver == null) { // если запускаемся впервый раз
            // These four actions are exactly the ones FileDownloaderReceiver branches on.
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.lorvivik.rayAPP.FileDownloader.broadcast.DOWNLOADING");
            filter.addAction("com.lorvivik.rayAPP.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.lorvivik.rayAPP.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(downloaderReceiver, filter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.SAVED");
            filter.addAction("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.CANCELLED");
            filter.addAction("com.lorvivik.rayAPP.AudioCacheSaver.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, filter);

                saving = false;
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.LOADED");
            filter.addAction("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.CANCELLED");
            filter.addAction("com.lorvivik.rayAPP.AudioCacheLoader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, filter);

                loading = false;
                loadingFileName = "";
            }
        }
    }

    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33 (TIRAMISU) a runtime receiver can carry an export flag.
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching it, and earlier
        // versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }

        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;

            // savingFileName is reset before the saveCache call below, so its duplicate-name check
            // cannot skip the final save.
            saving = false;
            savingFileName = "";
        }

        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;

            loading = false;
            loadingFileName = "";
        }

        // The final save must run while cache is still non-null, because saveCache parcels it.
        // With no cache loaded, loadedFileName is empty and nothing is saved. Its SAVED broadcast
        // is not handled here, since the saver receiver was just unregistered.
        saveCache(loadedFileName);

        if (cache != null)
        {
            cache.setListener(null);
        }

        // With cache null, the store methods return their fallbacks to any caller still holding
        // this service.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();

        // START and SET_ITEM do nothing beyond having the service started.
        if (action.equals("com.lorvivik.rayAPP.AudioCache.action.START")) {
        }
        else if (action.equals("com.lorvivik.rayAPP.AudioCache.action.SAVE_CACHE")) {
            String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            // Save and load fall back to a default cache file name when the FILENAME extra is
            // missing or empty.
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.lorvivik.rayAPP_cache.dat";
            }

            saveCache(fileName);
        }
        else if (action.equals("com.lorvivik.rayAPP.AudioCache.action.LOAD_CACHE")) {
            String fileName = intent.getStringExtra("com.lorvivik.rayAPP.extra.FILENAME");
            if (fileName == null || fileName.length() == 0) {
                fileName = "com.lorvivik.rayAPP_cache.dat";
            }

            loadCache(fileName);
        }
        else if (action.equals("com.lorvivik.rayAPP.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.lorvivik.rayAPP.AudioCache.action.DOWNLOAD")) {
            String fromUrl = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.lorvivik.rayAPP.extra.OVERWRITE", false);
            boolean startPlaying = intent.getBooleanExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", false);
            download(fromUrl, overwrite, startPlaying);
        }
        else if (action.equals("com.lorvivik.rayAPP.AudioCache.action.DELETE")) {
            String uri = intent.getStringExtra("com.lorvivik.rayAPP.extra.FROM_URI");
            deleteItem(uri);
        }

        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // until another start request arrives.
        return Service.START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all have
        // unbound.
        return true;
    }

    /**
     * Запрос на загрузку файла.
     *
     * @param fromUrl - url файла.
     * @param overwrite - признак необходимости перезаписи файла, если он ужезакэширован
     * @param autoplay - признак необходимости воспроизвести файл после загрузки
     * @return - простой флажок, был ли вообще обработан запрос.
     */
    public final boolean download(String fromUrl, boolean overwrite, boolean autoplay) {
        // Returns false for a null cache or an empty URL. It also returns false when external
        // storage isn't writable and no usable cached copy exists.
        if (cache != null && fromUrl != null && fromUrl.length() > 0) {
            // With overwrite false, a cached entry whose file still exists is reported through
            // ALREADY_IN_CACHE and no download starts. If the file is gone, control falls through
            // and the file is downloaded again.
            if (!overwrite && cache.isCached(fromUrl)) {
                final String filePath = cache.getFilePath(fromUrl); // путь к файлу

                if (new File(filePath).exists()) { // ЕСЛИ файл ЕСТЬ

                    cache.setStatus(fromUrl, CacheState.READY); // считывать уже нечего.

                    // отдаем существующий файл
                    Intent intent = new Intent();
                    intent.setAction("com.lorvivik.rayAPP.AudioCache.broadcast.ALREADY_IN_CACHE");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUrl);
                    intent.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", filePath);
                    intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", autoplay);
                    sendBroadcast(intent);

                    return true; // all good
                }
            }

            if (ExternalStorage.isWritable()) {
                // The entry becomes QUEUED here; FileDownloaderReceiver later moves it to
                // DOWNLOADING, then to DOWNLOADED, CANCELLED or ERROR.
                cache.setStatus(fromUrl, CacheState.QUEUED);

                // запускаем загрузку файла
                File path = new File(cache.getCacheDirectory());
                // Creates the cache folder and any missing parents before the downloader writes
                // into it.
                path.mkdirs();

                String savePath = cache.generateFilePath(fromUrl);
                // The generated path is stored on the entry first, so the TO_PATH extra read back
                // below and later getFilePath calls return the same path.
                cache.setFilePath(fromUrl, savePath);

                Intent intent = new Intent(this, FileDownloader.class);
                intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI",  fromUrl);
                intent.putExtra("com.lorvivik.rayAPP.extra.TO_PATH", cache.getFilePath(fromUrl));
                intent.putExtra("com.lorvivik.rayAPP.extra.ACCEPT_HEADER", "audio/*");
                intent.putExtra("com.lorvivik.rayAPP.extra.AUTOPLAY", autoplay);
                // OVERWRITE is sent as false whatever overwrite was; the parameter only decides
                // whether the cached-file shortcut above is skipped.
                intent.putExtra("com.lorvivik.rayAPP.extra.OVERWRITE", false);

                ArrayList<String> mimeTypes = new ArrayList<String>();
                mimeTypes.add("text/html");
                intent.putStringArrayListExtra("com.lorvivik.rayAPP.extra.UNACCEPTABLE_MIME_TYPES", mimeTypes);

                startService(intent);

                return true; // all good
            }
        }

        return false;
    }

    /**
     * Отменить загрузку файла, который сейчас загружается. В остальных случаях игнорируется
     *
     * @param fromUrl - источник файла
     */
    public final void cancelDownload(String fromUrl) {
        if (cache != null && fromUrl != null && fromUrl.length() > 0) {
            CacheState status = cache.getStatus(fromUrl);
            // Only an entry in DOWNLOADING state gets a CANCEL request sent to FileDownloader;
            // QUEUED and every other state are left alone.
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    Intent intent = new Intent("com.lorvivik.rayAPP.FileDownloader.action.CANCEL", null,
                            getApplicationContext(), FileDownloader.class);
                    intent.putExtra("com.lorvivik.rayAPP.extra.FROM_URI", fromUrl);
                    startService(intent);
                }
            }
        }
    }

    /**
     * Удалить файл по заданному url из кэша.
     *
     * @param fromUrl - url файла.
     * @return - признак того, что запрос был обработан.
     */
    public final boolean deleteItem(String fromUrl) {
        // result is true once the entry is cached and storage is writable, even if the stored path
        // is empty and nothing gets deleted.
        boolean result =
                cache != null && fromUrl != null && fromUrl.length() > 0
                        && ExternalStorage.isWritable() && cache.isCached(fromUrl);

        if (result) {
            String filePath = cache.getFilePath(fromUrl);
            if (filePath != null && filePath.length() > 0) {
                if (new File(filePath).exists()) {
                    // An existing file is handed to DeleteFileTask, along with a DeleteCallback
                    // holding this service, the URL and the path.
                    new DeleteFileTask(
                            new DeleteCallback(this, fromUrl, filePath))
                            .execute(filePath);
                }
                else {
                    // When the file is already gone, the entry is marked uncached and READY
                    // straight away.
                    cache.setCached(fromUrl, false);
                    cache.setStatus(fromUrl, CacheState.READY);
                }
            }
        }

        return result;
    }

    private void saveCache(String fileName)
    {
        // Skips an empty name, a null cache, or a name already being saved, so only one save per
        // file name is in flight.
        if (fileName != null && fileName.length() > 0
                && cache != null && !fileName.equals(savingFileName)) {
            Intent intent = new Intent(this, AudioCacheSaver.class);
            // The cast requires cache to be an AudioCacheMap, and each assignment in this code
            // stores one. The map goes to AudioCacheSaver as a Parcelable extra.
            intent.putExtra("com.lorvivik.rayAPP.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            intent.putExtra("com.lorvivik.rayAPP.extra.FILENAME", fileName);
            saving = true;
            savingFileName = fileName;
            startService(intent);
        }
    }

    public final void requestCache(String cacheFileName) {

        if (cacheFileName != null && cacheFileName.length() > 0) {

            // With no cache loaded yet, the requested file is loaded directly.
            if (loadedFileName == null || loadedFileName.length() == 0) {

                this.loadCache(cacheFileName);
            }
            else if (!cacheFileName.equals(loadedFileName)) {
                // сначала сохраняем текущий кэш, затем загружаем запрошенный
                pendingFileName = cacheFileName;
                // Example: with "a.dat" loaded and "b.dat" requested, pendingFileName becomes
                // "b.dat" and a.dat is saved. AudioCacheSaverReceiver then loads b.dat whatever
                // the save's outcome, and loadedFileName becomes "b.dat" only when LOADED arrives.
                saveCache(loadedFileName);
            }
            else {
                // Requesting the cache that is already loaded only drops any switch that was
                // waiting.
                pendingFileName = "";
            }
        }
    }
}
