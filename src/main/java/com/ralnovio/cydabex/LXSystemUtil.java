/*
 * Process-wide hub for the host activity: it records device, package and installer details, reads
 * the app's manifest meta-data, and fans lifecycle events out to delegates and plugins.
 * CreateInstance classifies the activity as Unity, custom or normal. Initialize then loads the
 * delegate classes named in the meta-data, and 100 ms later the handler runs InitializeImpl to
 * initialize them. Pause, Resume, Destroy and ActivityResult call same-named methods on each
 * delegate and plugin by reflection through GetMethod, then run overridable hooks. When the
 * meta-data enables it, an immediate Google Play update is checked at startup and restarted on
 * resume once downloaded.
 */
package com.ralnovio.cydabex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.cydabex.LXBaseActivityDelegate;
import com.cydabex.LXBasePlugin;
import com.cydabex.LXBaseService;
import com.cydabex.LXMainActivity;
import com.cydabex.crypt.LXCryptUtil;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class LXSystemUtil {
    /**
     * Context type chosen by CreateInstance: Unity3D for Unity player activities, custom for
     * LXMainActivity subclasses, normal otherwise; here it is only written to the log.
     */
    public static final int ACTIVITY_TYPE_NORMAL = 0;
    public static final int ACTIVITY_TYPE_UNITY3D = 1;
    public static final int ACTIVITY_TYPE_CUSTOM = 2;

    /**
     * Message code that triggers the deferred InitializeImpl on _mainHandler.
     */
    public static final int HANLDE_MESSAGE_INITIALIZE = 1;

    /**
     * Request code passed to the Play update flow; ActivityResult matches it to log the outcome of
     * the update screen.
     */
    public static final int REQUEST_CODE_GOOGLEPLAY_UPDATE = 1100;

    private int _contextType = ACTIVITY_TYPE_NORMAL;
    private Context _context;

    /**
     * Id and name of the thread that ran Initialize; -1 and empty until then.
     */
    private long _threadID = -1;
    private String _threadName = "";

    /**
     * Falls back to this app's own package name when the package manager reports no installer, so
     * it is never null.
     */
    private String _installerPackageName = "";

    private String _packageName;
    private String _packageVersion;
    private int _packageVersionCode;

    private String _androidID;
    private String _androidHashID;

    /**
     * Lazily created by getSingletonAndCreate; it stays null while creation fails, so each later
     * call tries again.
     */
    private static LXSystemUtil _singleton;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs this object. handleMessage drops any other queued initialize messages before
     * running InitializeImpl, so requests that pile up within the delay run it once.
     */
    private Handler _mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == HANLDE_MESSAGE_INITIALIZE){
                _mainHandler.removeMessages(HANLDE_MESSAGE_INITIALIZE);
                InitializeImpl();
            }
        }
    };

    private Bundle _metaDataBundle = null;
    /**
     * Plugins are keyed by plugin name and delegates by class name, so a repeated key replaces a
     * plugin or skips a delegate instead of adding a duplicate.
     */
    private ArrayList<LXBaseService> _serviceObjectList = null;
    private ConcurrentHashMap<String, LXBasePlugin> _pluginObjectMap = null;
    private ConcurrentHashMap<String, LXBaseActivityDelegate> _activityDelegateMap = null;

    /**
     * Set from the meta-data flag com.cydabex.check:google_play_update. _startingGooglePlayUpdate
     * is true while an update-info request is pending, and _appUpdateInfo holds the latest info,
     * which Resume consults.
     */
    private boolean _checkGooglePlayUpdate = false;
    private boolean _startingGooglePlayUpdate = false;
    private AppUpdateManager _appUpdateManager = null;
    private AppUpdateInfo _appUpdateInfo = null;

    /**
     * Returns the existing instance, or tries to create one from the current Unity or custom main
     * activity; can return null when creation fails.
     */
    public static LXSystemUtil getSingleton(){
        if (_singleton == null){
            return getSingletonAndCreate(null);
        }else{
            return _singleton;
        }
    }

    /**
     * The activity argument matters only on the first successful call; once an instance exists it
     * is returned unchanged.
     */
    public static LXSystemUtil getSingletonAndCreate(Activity activity){
        if (_singleton == null){
            _singleton = CreateInstance(activity);
        }
        return _singleton;
    }

    /**
     * Classifies by the activity's own class name or its direct superclass name only, so a class
     * two levels below UnityPlayerActivity counts as normal. Example:
     * DemoUnityCustomMainActivity's superclass name contains LXUnityMainActivity, which gives
     * ACTIVITY_TYPE_UNITY3D.
     */
    private static LXSystemUtil CreateInstance(Activity activity){
        int contextType = ACTIVITY_TYPE_NORMAL;
        try{
            // unity
            if (Class.forName("com.unity3d.player.UnityPlayerActivity") != null) {
                // With no activity passed, the Unity player's current activity is used; if that is
                // null, the getClass call below throws and the catch returns null.
                if (activity == null) {
                    activity = UnityPlayer.currentActivity;
                }
                if(activity.getClass().getName().contains("UnityPlayerActivity")
                        || activity.getClass().getSuperclass().getName().contains("UnityPlayerActivity")
                        || activity.getClass().getSuperclass().getName().contains("LXUnityMainActivity")){
                    contextType = ACTIVITY_TYPE_UNITY3D;
                }
            // LXMainActivity
            }else if(Class.forName("com.ralnovio.cydabex.LXCustomMainActivity") != null){
                if (activity == null) {
                    activity = LXMainActivity.getMainActivity();
                }
                if(activity.getClass().getName().contains("LXCustomMainActivity")
                        || activity.getClass().getSuperclass().getName().contains("LXMainActivity")){
                    contextType = ACTIVITY_TYPE_CUSTOM;
                }
            }

            // Returns null when Initialize reports failure; any exception, including a class that
            // cannot be loaded, is logged and also yields null.
            if (activity != null) {
                LXSystemUtil retVal = new LXSystemUtil(contextType, activity);
                if (!retVal.Initialize()) {
                    return null;
                } else {
                    return retVal;
                }
            }
        }catch (Exception e){
            Log.println(Log.ERROR, "CYDABEX", "error : " + e.getMessage());
        }
        return null;
    }

    /**
     * Only creates the empty collections; nothing is read from the device until Initialize. The
     * context must be an Activity for the Play update flow, which casts it.
     */
    public LXSystemUtil(int contextType, Context context){
        _contextType = contextType;
        _context = context;
        _serviceObjectList = new ArrayList<LXBaseService>();
        _pluginObjectMap = new ConcurrentHashMap<String, LXBasePlugin>();
        _activityDelegateMap = new ConcurrentHashMap<String, LXBaseActivityDelegate>();
    }

    public Context getContext() {
        return _context;
    }

    public long getThreadID() {
        return _threadID;
    }

    public String getThreadName() {
        return _threadName;
    }

    /**
     * Device and OS values are read from android.os.Build on every call, unlike the package values
     * below, which Initialize caches.
     */
    public String getBuildBorad() {
        return Build.BOARD;
    }
    public String getBuildManufacturer() {
        return Build.MANUFACTURER;
    }
    public int getBuildSDKLevel() {
        return Build.VERSION.SDK_INT;
    }
    public String getBuildReleaseDesc() {
        return Build.VERSION.RELEASE;
    }
    public String getBuildID() {
        return Build.ID;
    }
    public String getBuildModel() {
        return Build.MODEL;
    }
    public String getBuildBrandDesc() { return Build.BRAND; }
    public String getBuildProductDesc() { return Build.PRODUCT; }
    public String getBuildDeviceDesc() { return Build.DEVICE; }

    /**
     * Null until Initialize has read the package info.
     */
    public String getPackageName() {
        return _packageName;
    }
    public String getPackageVersion() {
        return _packageVersion;
    }
    public int getPackageVersionCode() { return _packageVersionCode; }

    public String getInstallerPackageName(){
        return _installerPackageName;
    }

    public String getAndroidID(){
        return _androidID;
    }
    public String getAndroidHashID(){
        return _androidHashID;
    }

    /**
     * True only when the installer name contains the Play Store package; with no reported
     * installer the name is this app's own package, so the result is false.
     */
    public boolean installerFromGooglePlay(){
        return (_installerPackageName.length() > 0) && (_installerPackageName.indexOf("com.android.vending") >= 0);
    }

    /**
     * Must run before the package getters return data. An exception inside the try is logged and
     * Initialize still returns true; only a false result from LoadMetadata or
     * LoadActivityDelegateAll makes it return false. Delegates are only loaded here;
     * InitializeImpl initializes them later.
     */
    public boolean Initialize() {
        // initialize info
        _threadID = Thread.currentThread().getId();
        _threadName = Thread.currentThread().getName();

        Log.println(Log.INFO, "CYDABEX", "Initialize module (system) ...");
        Log.println(Log.INFO, "CYDABEX", String.format("Info : release %s (SDK: %d), thread : (%d) %s"
                , Build.VERSION.RELEASE
                , Build.VERSION.SDK_INT
                , _threadID
                , _threadName));

        try {
            PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getApplicationContext().getPackageName(), 0);
            _packageName = pinfo.packageName;
            _packageVersion = pinfo.versionName;
            _packageVersionCode = pinfo.versionCode;
            // ANDROID_ID is kept both raw and as the hash string from LXCryptUtil.MD5HashString.
            _androidID = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
            _androidHashID = LXCryptUtil.MD5HashString(_androidID);
            _installerPackageName = _context.getPackageManager().getInstallerPackageName(pinfo.packageName);
            if(_installerPackageName == null){
                _installerPackageName = pinfo.packageName;
            }

            // GET_META_DATA is needed for metaData to be filled. LoadMetadata runs first and stops
            // Initialize when the bundle is absent, so LoadActivityDelegateAll can read metaData
            // without a null bundle.
            ApplicationInfo applicationInfo = _context.getPackageManager().getApplicationInfo(pinfo.packageName, PackageManager.GET_META_DATA);
            if (!LoadMetadata(applicationInfo)){
                return false;
            }

            if (!LoadActivityDelegateAll(applicationInfo)){
                return false;
            }

            Log.println(Log.INFO, "CYDABEX", String.format("Context : (%d) [%s], Android ID : (%s) %s, Update (%s), Installer Name:%s"
                    , _contextType
                    , _context == null ? "" : _context.getClass().getName()
                    , _androidID, _androidHashID
                    , _checkGooglePlayUpdate ? "True" : "False"
                    , _installerPackageName));

            // The update manager is created only when the flag is set; otherwise
            // CheckGooglePlayUpdate and ProcessGooglePlayUpdate return false at once, and the
            // Resume check is skipped.
            if (_checkGooglePlayUpdate) {
                _appUpdateManager = AppUpdateManagerFactory.create(_context);
                CheckGooglePlayUpdate();
            }

            // Delegate initialization is deferred 100 ms through the handler, so it runs on the
            // handler's looper after the current work there finishes.
            _mainHandler.sendEmptyMessageDelayed(HANLDE_MESSAGE_INITIALIZE, 100);
        } catch (Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "Initialize module (system) error : " + e.getMessage());
        }

        return true;
    }

    /**
     * Runs from _mainHandler, which ignores the returned value.
     */
    public boolean InitializeImpl(){
        if (!InitActivityDelegateAll()){
            return false;
        }

        return true;
    }

    /**
     * Reads com.cydabex.ActivityDelegate as either a single string of class names separated by
     * semicolons or a string array. Example: "a.One;b.Two" yields two names, each loaded with
     * Class.forName. A missing key counts as success with no delegates.
     */
    protected boolean LoadActivityDelegateAll(@Nullable ApplicationInfo applicationInfo){
        if (applicationInfo == null){
            return false;
        }

        try{
            Object param = applicationInfo.metaData.get("com.cydabex.ActivityDelegate");
            if (param == null){
                return true;
            }
            String[] delegateNameList = null;
            if(!param.getClass().isArray()){
                delegateNameList = applicationInfo.metaData.getString("com.cydabex.ActivityDelegate", "").split(";");
            }else{
                delegateNameList = applicationInfo.metaData.getStringArray("com.cydabex.ActivityDelegate");
            }

            if (delegateNameList != null && delegateNameList.length > 0){
                for (int i = 0; i < delegateNameList.length; ++i) {
                    Class<?> delegateClass = null;
                    try{
                        // An unknown class is only logged, and the loop moves on to the next name.
                        delegateClass = Class.forName(delegateNameList[i]);
                    }catch(ClassNotFoundException e){
                        // 없는 클래스는 건너뜀
                    }
                    if (delegateClass == null){
                        Log.println(Log.WARN, "CYDABEX", "[LXActivity] (Load) ActivityDelegate : " + delegateNameList[i] + " not found");
                    }else{
                        // Classes not derived from LXBaseActivityDelegate are skipped, and so is a
                        // name already in the map, so a class listed twice gets one instance.
                        if (!LXBaseActivityDelegate.class.isAssignableFrom(delegateClass)){
                            Log.println(Log.WARN, "CYDABEX", "[LXActivity] (Load) ActivityDelegate : " + delegateNameList[i] + " not delegate");
                            continue;
                        }else if (_activityDelegateMap.containsKey(delegateNameList[i])){
                            continue;
                        }else{
                            // newInstance needs an accessible no-argument constructor; if it
                            // throws, the catch below stops loading the remaining names and
                            // Initialize returns false.
                            LXBaseActivityDelegate delegate = (LXBaseActivityDelegate) delegateClass.newInstance();
                            Log.println(Log.INFO, "CYDABEX", "[LXActivity] (Load) ActivityDelegate : " + delegateNameList[i] + " ok");
                            _activityDelegateMap.put(delegateNameList[i], delegate);
                        }
                    }
                }
            }
        }catch(Exception e){
            Log.println(Log.ERROR, "CYDABEX", "Load activity delegate error : " + e.getMessage());
            return false;
        }

        return true;
    }
    /**
     * Calls Initialize on each loaded delegate in the map's iteration order, which
     * ConcurrentHashMap does not tie to the manifest order. A delegate whose Initialize fails is
     * only logged and stays registered, so it still gets lifecycle calls; an exception stops the
     * remaining delegates and returns false.
     */
    protected boolean InitActivityDelegateAll(){
        if (_activityDelegateMap == null){
            return false;
        }

        if(_activityDelegateMap.size() == 0){
            return true;
        }

        try{
            Enumeration<LXBaseActivityDelegate> iter = _activityDelegateMap.elements();
            while (iter.hasMoreElements()){
                LXBaseActivityDelegate delegate = iter.nextElement();
                if(delegate == null){
                    // break!!
                    return true;
                }else{
                    if(!delegate.Initialize()){
                        Log.println(Log.ERROR, "CYDABEX", "[LXActivity] (Initialize) ActivityDelegate : (" + delegate.getClass().getName() + ") error");
                    }
                }
            }

        }catch(Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "Init activity delegate error : " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Finds a method by name and argument count, first among the class's declared methods, then
     * among its public methods, inherited ones included. A null argument matches any parameter
     * type; any other argument's runtime class must equal the parameter type exactly, so a boxed
     * Integer never matches an int parameter.
     */
    protected Method GetMethod(Class<?> objectClass, String method_name, Object... args) throws Exception {
        Method[] method_list = objectClass.getDeclaredMethods();
        Method selector = null;
        if (method_list != null) {
            for (int i = 0; i < method_list.length; ++i) {
                if (method_list[i].getName().equals(method_name)) {
                    Class<?>[] param_types = method_list[i].getParameterTypes();
                    if (param_types.length != args.length)
                        continue;
                    // The candidate is kept even if its types then differ, so the result falls
                    // back to the last method with a matching name and count; once one is found
                    // here, the public-method search below is skipped.
                    selector = method_list[i];
                    boolean same_signature = true;
                    for (int j = 0; j < args.length; j++) {
                        if (args[j] == null) continue;
                        if (!(args[j].getClass()).equals(param_types[j])) {
                            // 인자 타입이 다름
                            same_signature = false;
                            break;
                        }
                    }
                    if (same_signature) {
                        break;
                    }
                }
            }
        }

        // Reached only when no declared method had that name and count, for example a method the
        // class inherits from LXBaseActivityDelegate without overriding it.
        if (selector == null) {
            method_list = objectClass.getMethods();
            if (method_list != null) {
                for (int i = 0; i < method_list.length; ++i) {
                    if (method_list[i].getName().equals(method_name)) {
                        Class<?>[] param_types = method_list[i].getParameterTypes();
                        if (param_types.length != args.length)
                            continue;
                        selector = method_list[i];
                        boolean same_signature = true;
                        for (int j = 0; j < args.length; j++) {
                            if (args[j] == null) continue;
                            if (!(args[j].getClass()).equals(param_types[j])) {
                                // 인자 타입이 다름
                                same_signature = false;
                                break;
                            }
                        }
                        if (same_signature) {
                            selector = method_list[i];
                            break;
                        }
                    }
                }
            }
        }

        return selector;
    }

    /**
     * Calls methodName by reflection on each delegate with args. Example: ActivityResult passes
     * 1100, RESULT_OK and the intent; the ints arrive boxed, the exact type test fails, and
     * GetMethod still returns the three-argument activityResult found by name and count. Delegates
     * without such a method are skipped; any exception, including one thrown inside a delegate,
     * stops the rest and returns false.
     */
    protected boolean InvokeActivityDelegateAll(String methodName, Object... args){
        if (_activityDelegateMap == null){
            return false;
        }

        if(_activityDelegateMap.size() == 0){
            return true;
        }

        try{
            Enumeration<LXBaseActivityDelegate> iter = _activityDelegateMap.elements();
            while (iter.hasMoreElements()){
                LXBaseActivityDelegate delegate = iter.nextElement();
                if(delegate == null){
                    // break!!
                    return true;
                }else{
                    Method methodUtil = GetMethod(delegate.getClass(), methodName, args);
                    if (methodUtil != null) {
                        methodUtil.invoke(delegate, args);
                    }
                }
            }

        }catch(Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "Invoke activity delegate method (" + methodName + ") error : " + e.getMessage());
            return false;
        }


        return true;
    }

    /**
     * Keeps the bundle for getMetadataBundle and reads the Play update flag, which defaults to
     * false; a missing bundle makes Initialize return false.
     */
    protected boolean LoadMetadata(@Nullable ApplicationInfo applicationInfo) {
        if (applicationInfo == null){
            return false;
        }
        _metaDataBundle = applicationInfo.metaData;
        if(_metaDataBundle == null) {
            return false;
        }
        _checkGooglePlayUpdate = _metaDataBundle.getBoolean("com.cydabex.check:google_play_update" , false);
        return true;
    }
    public Bundle getMetadataBundle(){
        return _metaDataBundle;
    }

    /**
     * Starts an asynchronous query and returns true once the listeners are attached, not when the
     * answer arrives. Needs the update manager and API level 21 or higher.
     */
    protected boolean CheckGooglePlayUpdate() {
        if (_appUpdateManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        try{
            _startingGooglePlayUpdate = true;
            _appUpdateInfo = null;
            Task<AppUpdateInfo> appUpdateInfoTask = _appUpdateManager.getAppUpdateInfo();
            appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Clearing the info on failure keeps Resume from acting on data from an
                    // earlier query.
                    _appUpdateInfo = null;
                    Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) fail : " + e.getMessage());
                }
            });
            appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(@NonNull AppUpdateInfo appUpdateInfo) {
                    // Stores the info only if nothing is stored yet; the completion listener below
                    // overwrites it with the task result anyway.
                    if (_appUpdateInfo == null) {
                        _appUpdateInfo = appUpdateInfo;
                    }
                    Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) ok : update (" + appUpdateInfo.updateAvailability()
                            + ") version code (" + appUpdateInfo.availableVersionCode()
                            + ") "
                            + (_appUpdateInfo.updateAvailability() == UpdateAvailability.UNKNOWN ? "[Unknow]" :
                            (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE ? "[Not Available]" :
                                    (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ? "[Available]" : "[Error]"))));
                }
            });
            appUpdateInfoTask.addOnCompleteListener(new OnCompleteListener<AppUpdateInfo>() {
                @Override
                public void onComplete(@NonNull Task<AppUpdateInfo> task) {
                    // Runs for both success and failure, so the pending flag is cleared here in
                    // either case.
                    _startingGooglePlayUpdate = false;
                    if(!task.isSuccessful()){
                        Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) fail : unknow");
                        return;
                    }
                    _appUpdateInfo = task.getResult();
                    Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) info : version code (current)" + getPackageVersionCode() + " (available)" + _appUpdateInfo.availableVersionCode()
                            + " "
                            + (_appUpdateInfo.updateAvailability() == UpdateAvailability.UNKNOWN ? "[Unknow]" :
                            (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE ? "[Not Available]" :
                                    (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE ? "[Available]" : "[Error]"))));
                    // The update screen starts only when an update is available and the immediate
                    // type is allowed; flexible updates are not started here.
                    if (_appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                            && _appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        ProcessGooglePlayUpdate(_appUpdateInfo);
                    }
                }
            });
            return true;
        }catch (Exception e){
            Log.println(Log.ERROR, "CYDABEX", "(checkGooglePlayUpdate) error : " + e.getMessage());
        }

        return false;
    }

    /**
     * Launches the immediate update screen on the context cast to Activity; a cast or Play error
     * is logged and returns false. The outcome comes back through ActivityResult with
     * REQUEST_CODE_GOOGLEPLAY_UPDATE.
     */
    protected boolean ProcessGooglePlayUpdate(AppUpdateInfo info) {
        if (_appUpdateManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }

        try{
            boolean resultFlow = _appUpdateManager.startUpdateFlowForResult(info, AppUpdateType.IMMEDIATE, (Activity)_context, REQUEST_CODE_GOOGLEPLAY_UPDATE);
            if(!resultFlow){
                return false;
            }
            return true;
        }catch (Exception e){
            Log.println(Log.ERROR, "CYDABEX", "(checkGooglePlayUpdate) error : " + e.getMessage());
        }

        return false;
    }

    /**
     * Destroy and Pause reach delegates before plugins; only Pause and Resume also run a subclass
     * hook.
     */
    public void Destroy(){
        InvokeActivityDelegateAll("destroy");
        InvokePluginObjectAll("destroy");
    }
    public void Pause(){
        InvokeActivityDelegateAll("pause");
        InvokePluginObjectAll("pause");
        OnPause();
    }
    public void Resume(){
        // Relies on the stored info, so nothing is restarted when the query failed or has not
        // finished; a DOWNLOADED status sends the same info back to the immediate update flow.
        if (_checkGooglePlayUpdate && _appUpdateInfo != null) {
            if (_appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                ProcessGooglePlayUpdate(_appUpdateInfo);
            }
        }

        InvokeActivityDelegateAll("resume");
        InvokePluginObjectAll("resume");
        OnResume();
    }
    /**
     * Logs the update screen's outcome but still forwards every result, that one included, to
     * delegates and plugins before returning the subclass hook's value, which is true by default.
     */
    public boolean ActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_GOOGLEPLAY_UPDATE) {
            if (resultCode == Activity.RESULT_OK) {
                Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : ok");

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : canceled");

            } else {
                Log.println(Log.WARN, "CYDABEX", "(checkGooglePlayUpdate) result : unknow");
            }
        }
        InvokeActivityDelegateAll("activityResult", requestCode, resultCode, data);
        InvokePluginObjectAll("activityResult", requestCode, resultCode, data);
        return OnActivityResult(requestCode, resultCode, data);
    }
    public void Release() {
    }

    /**
     * Builds a service through its public (Context) constructor and keeps it only if its
     * Initialize succeeds; if construction throws, null is returned, and no failed service is
     * registered.
     */
    public <T extends LXBaseService> T makeServiceObject(@NonNull Class<T> cls) {
        T retVal = null;
        try {
            retVal = cls.getConstructor(Context.class).newInstance(getContext());
            if (retVal != null) {
                if (!retVal.Initialize()) {
                    retVal = null;
                } else {
                    _serviceObjectList.add(retVal);
                }
            }
        } catch (Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "<makeServiceObject> (" + cls.getName()  + ") error : " + e.getMessage());
        }
        return retVal;
    }

    /**
     * Same reflective fan-out as InvokeActivityDelegateAll, over services in the order they were
     * created.
     */
    protected boolean InvokeServiceObjectAll(String methodName, Object... args){
        if (_serviceObjectList == null){
            return false;
        }

        if(_serviceObjectList.size() == 0){
            return true;
        }

        try{
            for (LXBaseService service : _serviceObjectList) {
                if(service == null){
                    // break!!
                    return true;
                }else{
                    Method methodUtil = GetMethod(service.getClass(), methodName, args);
                    if (methodUtil != null) {
                        methodUtil.invoke(service, args);
                    }
                }
            }

        }catch(Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "Invoke service object method (" + methodName + ") error : " + e.getMessage());
            return false;
        }


        return true;
    }

    /**
     * Builds a plugin through a public (String, Context) constructor, passing the class's simple
     * name, and registers it under getPluginName after a successful Initialize; a plugin whose
     * name is already registered replaces the earlier one.
     */
    public <T extends LXBasePlugin> T makePluginObject(@NonNull Class<T> cls){
        T retVal = null;
        try{
            retVal = cls.getConstructor(String.class, Context.class).newInstance(cls.getSimpleName(), getContext());
            if(retVal != null){
                if(!retVal.Initialize()){
                    retVal = null;
                }else{
                    _pluginObjectMap.put(retVal.getPluginName(), retVal);
                    Log.println(Log.INFO, "CYDABEX", "<makePluginObject> Loaded plugin : " + retVal.getClass().getSimpleName());
                }
            }
        }catch(Exception e){
            Log.println(Log.ERROR, "CYDABEX", "<makePluginObject> (" + cls.getName()  + ") error : " + e.getMessage());
        }
        return retVal;
    }

    /**
     * Same as InvokeActivityDelegateAll but over plugins; ConcurrentHashMap iteration order, not
     * creation order, decides which plugin is called first.
     */
    protected boolean InvokePluginObjectAll(String methodName, Object... args){
        if (_pluginObjectMap == null){
            return false;
        }

        if(_pluginObjectMap.size() == 0){
            return true;
        }

        try{
            Enumeration<LXBasePlugin> iter = _pluginObjectMap.elements();
            while (iter.hasMoreElements()){
                LXBasePlugin plugin = iter.nextElement();
                if(plugin == null){
                    // break!!
                    return true;
                }else{
                    Method methodUtil = GetMethod(plugin.getClass(), methodName, args);
                    if (methodUtil != null) {
                        methodUtil.invoke(plugin, args);
                    }
                }
            }

        }catch(Exception e) {
            Log.println(Log.ERROR, "CYDABEX", "Invoke plugin object method (" + methodName + ") error : " + e.getMessage());
            return false;
        }


        return true;
    }

    /**
     * Hooks for subclasses, run after delegates and plugins have been called; OnActivityResult's
     * return value becomes ActivityResult's result.
     */
    @CallSuper
    protected boolean OnActivityResult(int requestCode, int resultCode, Intent data) {
        return true;
    }
    @CallSuper
    protected void OnResume(){}
    @CallSuper
    protected void OnPause(){}
}
