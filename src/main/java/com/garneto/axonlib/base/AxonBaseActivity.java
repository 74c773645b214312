/*
 * Hosts a native GL game engine in a full-screen activity. onCreate runs a fixed sequence: window
 * flags, two AxonUtils dialog checks that can halt startup, native library loading (built-in
 * libraries, then names read from a config file in the writable path), then phone info, helper
 * init, the view tree with the GL surface, the video helper and network info. Lifecycle callbacks
 * fan out to the static helpers and the SDK helper. Pausing sets mHasMinimizedAndPaused, and GL
 * rendering and sensors resume only once the window regains focus.
 */
package com.garneto.axonlib.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.garneto.axonlib.AxonUtils;
import com.garneto.axonlib.LogUtils;
import com.garneto.axonlib.PermissionUtils;
import com.garneto.axonlib.R;
import com.garneto.axonlib.jni.AxonImageHelper;
import com.garneto.axonlib.jni.AxonSensorHelper;
import com.garneto.axonlib.jni.AxonShareHelper;
import com.garneto.axonlib.jni.AxonSystemHelper;
import com.garneto.axonlib.jni.AxonVideoViewHelper;
import com.garneto.axonlib.jni.AxonVoiceHelper;
import com.garneto.axonlib.jni.AxonWebViewHelper;
import com.garneto.axonlib.opengl.AxonRenderer;
import com.garneto.axonlib.phone.PhoneInfoManager;
import com.garneto.axonlib.sdk.AxonSdkHelper;
import com.garneto.axonlib.voice.AxonAudioManager;
import com.garneto.axonlib.voice.speex.Speex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;

public class AxonBaseActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback

{
    /**
     * Set in onCreate to the most recently created instance and published statically so other code
     * can reach the activity without holding a reference.
     */
    public static Context gContext;
    public static AxonBaseActivity gActivity;
    public static boolean gIsEmulator;
    public static boolean gNeedCheckFirstInstallation = true;

    public AxonSurfaceView mAxonSurfaceView;
    public RelativeLayout mRootContainer;
    private FrameLayout mExtraContainer;
    public FrameLayout mAxonSurfaceViewContainer;
    private FrameLayout mFrontContainer;

    /**
     * Mirrors the last onWindowFocusChanged value; resumeIfHasFocus and reloadOpenGL do nothing
     * while it is false.
     */
    private boolean mHasFocus;
    /**
     * True from onPause until focus is next regained; tells resumeIfHasFocus that GL and sensors
     * were paused and must be resumed.
     */
    private boolean mHasMinimizedAndPaused;
    public AxonEditText mAxonEditText;

    /**
     * Keys are library names as passed to loadCustomLibrary and the value is always true; only the
     * key set matters, so each library is loaded at most once per instance.
     */
    private HashMap<String, Object> mLoadedCustomLibraries = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        gContext = this;
        gActivity = this;

        mHasMinimizedAndPaused = false;


        // requestWindowFeature must come before setContentView, which runs later in initBaseView;
        // Android rejects the request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fullScreen();


        // Either dialog check can return false and halt onCreate; the activity then has no surface
        // view, which is why the lifecycle methods null-check mAxonSurfaceView before using it.
        if (!AxonUtils.showNetAccessDialog(this)) {
            return;
        }

        //获取游戏版本，如果游戏版本不匹配，退出程序
        if (!AxonUtils.showGameVersionDialog(this)) {
            return;
        }


        // Native libraries must be loaded before any native call below; on failure
        // loadCustomLibraries has already shown a close dialog.
        if(!loadCustomLibraries())
        {
            return;
        }


        try{

            AxonSurfaceView.nativeSupportES3(false);
        }catch(Exception e){

            // An exception from this call is logged and startup continues.
            LogUtils.e("nativesupportes3 error!!!!!");
        }


        // initBaseView creates mFrontContainer, so initVideoHelper must run after it.
        readPhoneInfo();
        initAllHelpers();
        initBaseView();
        initVideoHelper();
        getCurrentNetworkInfo();

        AxonUtils.getLaunchIntentParams();
    }

    public void getCurrentNetworkInfo(){
        PhoneInfoManager pmg = PhoneInfoManager.getInstance();
        pmg.getNetInfo();
    }

    private void initAllHelpers()
    {
        AxonUtils.initInActivity(this);
        AxonImageHelper.init();
        AxonSensorHelper.init();
        AxonSystemHelper.init();
        AxonWebViewHelper.init();
        // Hands the asset manager to native code so the engine can read packaged assets.
        AxonSurfaceView.nativeInitAssetManager(getAssets());
        AxonVoiceHelper.init();
        AxonShareHelper.init();
        Speex.init();
    }

    private void initVideoHelper()
    {
        AxonVideoViewHelper.init(mFrontContainer);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mHasFocus = hasFocus;
        LogUtils.e("BaseAxon onWindowFocusChanged  focus  " + hasFocus);
        // Focus gain is one of the two paths that can resume rendering; onResume is the other.
        resumeIfHasFocus();

    }

    @Override
    protected void onPause() {
        LogUtils.e("BaseAxon onPause");
        // Video goes to background first, then helpers and SDK, then the GL thread; super.onPause
        // runs last.
        AxonVideoViewHelper.enterBackground();
        AxonSystemHelper.onPause();
        AxonVoiceHelper.onPause();
        AxonSdkHelper.getInstance().onPause();
        pauseOpenGL();

        mHasMinimizedAndPaused = true;

        AxonSensorHelper.pauseSensor();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LogUtils.e("BaseAxon onResume");
        super.onResume();
        AxonVideoViewHelper.enterForeground();
        AxonSdkHelper.getInstance().onResume();

        // Keeps the display awake while in the foreground; onStop clears it.
        if (mAxonSurfaceView != null)
            mAxonSurfaceView.setKeepScreenOn(true);

        fullScreen();
        // If focus is not held yet, nothing resumes here; the later onWindowFocusChanged(true)
        // does it instead.
        resumeIfHasFocus();
    }

    @Override
    @SuppressLint("Override")
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        PermissionUtils.onPermissonRequestCallback(requestCode, permissions, grantResults);
    }


    /**
     * Example: onPause sets the flag; onResume arrives without focus, so nothing happens; focus
     * then arrives, the flag is set and video is not suspended, so resumeAll runs and the flag is
     * cleared. A focus change without a new pause skips resumeAll. When the video helper is
     * suspended, the flag is still cleared, so GL stays paused until another pause cycle or
     * reloadOpenGL.
     */
    private void resumeIfHasFocus() {
        if (mHasFocus) {
            LogUtils.e("BaseAxon gain focus");
            fullScreen();

            if (mHasMinimizedAndPaused && !AxonVideoViewHelper.isSuspended()) {
                LogUtils.e("BaseAxon  resumeAll");
                resumeAll();
            }

            mHasMinimizedAndPaused = false;
        }
    }

    private void resumeAll() {
        resumeOpenGL();
        AxonSensorHelper.resumeSensor();
    }

    public void pauseOpenGL() {
        if (mAxonSurfaceView != null) {
            mAxonSurfaceView.onPause();
        }
    }

    /**
     * Makes the surface visible, restarts its render thread, places it above the window and gives
     * it input focus.
     */
    public void resumeOpenGL() {
        if (mAxonSurfaceView != null) {
            mAxonSurfaceView.setVisibility(View.VISIBLE);
            mAxonSurfaceView.onResume();
            mAxonSurfaceView.setZOrderOnTop(true);
            mAxonSurfaceView.requestFocus();

        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        AxonSdkHelper.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        LogUtils.e("BaseAxon onStop");
        if (mAxonSurfaceView != null)
            mAxonSurfaceView.setKeepScreenOn(false);
        AxonSdkHelper.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtils.e("BaseAxon onDestroy");
        if (mAxonSurfaceView != null) {
            mAxonSurfaceView.handleOnDestroy();
        }

        // The audio manager is released only when an instance already exists.
        if(AxonAudioManager.isInstanced())
        {
            AxonAudioManager.getInstance().release();

        }

        AxonSdkHelper.getInstance().onDestroy();
        PhoneInfoManager.getInstance().unregisterStates();


        // The process ends here after the cleanup above.
        System.exit(0);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AxonSdkHelper.getInstance().onRestart();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.e("BaseAxon onactivityResult");
        AxonSdkHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AxonSdkHelper.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AxonSdkHelper.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // An open edit box closes first; otherwise the key goes to the native engine, and
        // super.onBackPressed is never called, so the activity does not finish by default.
        if (isShowingEdit()) {
            hideAxonEdit();
        } else {
            AxonSurfaceView.nativeOnBackPress();
        }
    }

    /**
     * Adds a view filling the extra container; setZOrderOnTop is reapplied so the GL surface is
     * still placed above the window afterwards.
     */
    public void addView2ExtraContainer(View view) {
        mExtraContainer.addView(view, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        if (null != mAxonSurfaceView) {
            mAxonSurfaceView.setZOrderOnTop(true);
        }
    }

    @SuppressLint("NewApi")
    public void fullScreen() {


        // Called again from onResume, on focus gain and from reloadOpenGL so the bars stay hidden
        // after the system shows them.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,  WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // Flags are added by API level: navigation hidden first, then layout-stable full-screen
        // flags, then sticky immersive mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            View decorView = getWindow().getDecorView();
            // Hide the navigation bar, and on newer versions the status bar too.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            decorView.setSystemUiVisibility(uiOptions);

        }

    }

    /**
     * Queues the runnable onto the GL render thread; it is dropped when no surface view exists,
     * such as after onCreate stopped early.
     */
    public void runOnGLThread(Runnable r) {
        if (mAxonSurfaceView != null)
            mAxonSurfaceView.queueEvent(r);
    }

    public void showBottomView(boolean bShow)
    {
        if(null != mAxonSurfaceView)
        {
            mAxonSurfaceView.showBottomView(bShow);
        }
    }



    private void initBaseView()
    {
        // Inflated with no parent; the containers are looked up by id and the surface view is
        // added before the tree becomes the content view.
        mRootContainer = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.axon_root_layout, null);
        mExtraContainer = (FrameLayout) mRootContainer.findViewById(R.id.extraContainer);
        mFrontContainer = (FrameLayout) mRootContainer.findViewById(R.id.frontContainer);

        initSurfaceView();
        setContentView(mRootContainer);
    }

    public void initSurfaceView()
    {

        LogUtils.e("initSurfaceView !!!!!!!!!!!!");

        mAxonSurfaceViewContainer = (FrameLayout) mRootContainer.findViewById(R.id.axonGLViewContainer);

        mAxonSurfaceView = new AxonSurfaceView(this);

        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        mAxonSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        // Translucent format lets the alpha channel of rendered frames show what lies beneath the
        // surface.
        mAxonSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mAxonSurfaceView.showBottomView(true);
        mAxonSurfaceView.setAxonRenderer(new AxonRenderer());
        mAxonSurfaceView.setZOrderOnTop(true);
        mAxonSurfaceViewContainer.addView(mAxonSurfaceView,new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mAxonSurfaceView.requestFocus();
    }

    public void addEditText()
    {
        // Created lazily once and kept hidden; later calls do nothing.
        if(mAxonEditText == null)
        {
            mAxonEditText = new AxonEditText(this);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            mRootContainer.addView(mAxonEditText, layoutParams);
            mAxonEditText.setVisibility(View.GONE);
        }


    }

    private void readPhoneInfo()
    {
        PhoneInfoManager pim = PhoneInfoManager.getInstance();

        // gatherInfos needs READ_PHONE_STATE; without it only the information available without
        // that permission is collected.
        if (PermissionUtils.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
            pim.gatherInfos();
        }else {
            pim.getOtherInfoWithoutPermission();
        }
    }

    /**
     * Resolves loadlibraries.ini in the writable path: a config.so there replaces it by rename;
     * otherwise, if no ini exists, the asset config.so is copied into it, and a missing asset
     * yields an empty list so no extra libraries load. The file is read whole, spaces, LF and CR
     * are removed, and the rest is split on commas.
     */
    private String[] getCustomConfig() throws Exception {
        String strSo = "config.so", strIni = "loadlibraries.ini";
        String strOutSo = AxonUtils.getAxonWritablePath() + "/" + strSo, strInIni = AxonUtils
                .getAxonWritablePath() + "/" + strIni;
        File fOutSo = new File(strOutSo), fInIni = new File(strInIni);
        if (fOutSo.exists()) {
            if (fInIni.exists()) {
                fInIni.delete();
            }
            fOutSo.renameTo(fInIni);
        } else if (!fInIni.exists()) {
            try {
                InputStream fInput = getAssets().open(strSo);
                // The stream's available() count is taken as the full length and read in a single
                // call.
                int nLength = fInput.available();
                byte[] szBuff = new byte[nLength];
                fInput.read(szBuff);
                fInput.close();
                FileOutputStream fOutput = new FileOutputStream(fInIni);
                fOutput.write(szBuff);
                fOutput.close();
            } catch (Exception e) {
                LogUtils.e("config.so not found, skip loadCustomLibraries ...");
                return new String[]{};
            }
        }
        String s;
        try {
            FileInputStream fInput = new FileInputStream(fInIni);
            int nLength = fInput.available();
            byte[] szBuff = new byte[nLength];
            int nRead = fInput.read(szBuff);
            fInput.close();
            s = new String(szBuff, 0, nRead, "UTF-8");
        } catch (Exception e) {
            throw e;
        }

        // Line breaks are removed rather than treated as separators, so "a, b\r\nc" becomes "a,bc"
        // and only commas divide names.
        return AxonSdkHelper.splitParamsFromString(s.replaceAll(" ", "").replaceAll("\n", "")
                        .replaceAll("\r", ""), ",");
    }

    /**
     * strLib holds the name being loaded so the close dialog can name the failing library; a link
     * failure is an Error, not an Exception, and stops the remaining loads.
     */
    public void loadInnerLibraries()
    {
        String strLib = "";
        try{
            strLib = "fmod";
            loadCustomLibrary(strLib);

            strLib = "fmodstudio";
            loadCustomLibrary(strLib);


            strLib = "xgame";
            loadCustomLibrary(strLib);
        }
        catch (Error e)
        {
            LogUtils.e(e.getMessage());
            AxonUtils.showAppCloseDialog(this, "加载游戏引擎出错:" + strLib);
        }
    }

    public boolean loadCustomLibraries() {

        loadInnerLibraries();
        // xgame loads last of the inner libraries; without it the close dialog is already shown
        if (!mLoadedCustomLibraries.containsKey("xgame")) {
            return false;
        }
        String[] libNames;
        try {
            libNames = getCustomConfig();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
            AxonUtils.showAppCloseDialog(this, "读取加载信息出错");
            return false;
        }
        String strLib = "";
        try {
            // Names load in file order; any already in the map, such as a built-in library listed
            // again, are skipped; the first Error stops the loop.
            for (int i = 0; i < libNames.length; i++) {
                strLib = libNames[i];
                loadCustomLibrary(strLib);

            }
            return true;
        } catch (Error e1) {
            LogUtils.e(e1.getMessage());
            AxonUtils.showAppCloseDialog(this, "加载游戏引擎出错:" + strLib);
            return false;
        }
    }

    /**
     * For "fmod", an update file libs/armeabi/libfmodRes.so in the writable path replaces
     * libfmod.so by rename, and that file is loaded by absolute path; without it the packaged
     * library is loaded by name. The name is recorded only after the load returns, so a failed
     * library is not marked as loaded.
     */
    public void loadCustomLibrary(String libName) throws Error {
        if (!mLoadedCustomLibraries.containsKey(libName)) {
            String libPath = AxonUtils.getAxonWritablePath() + "/libs/armeabi/lib" + libName + "Res.so";
            String libWorkPath = AxonUtils.getAxonWritablePath() + "/libs/armeabi/lib" + libName + ".so";
            File fo = new File(libPath);
            File fw = new File(libWorkPath);

            if (fo.exists()) {
                if (fw.exists())
                    fw.delete();
                fo.renameTo(fw);
                LogUtils.d("loadCustomLibrary rename: " + libWorkPath);
            }

            if (fw.exists()) {
                System.load(libWorkPath);

                LogUtils.d("loadCustomLibrary load custom: " + libWorkPath);
            } else {
                System.loadLibrary(libName);
                LogUtils.d("loadCustomLibrary load self: " + libName);
            }
            mLoadedCustomLibraries.put(libName, true);
        }
    }



    public void restartApp() {
        AxonUtils.restartAPP(this, 300);
    }

    public void killApp(boolean forceKill) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void reloadOpenGL() {
        LogUtils.e("reloadOpenGL");

        // Cycles pause, full screen and resume on the GL surface, only while the window has focus.
        if (mHasFocus) {
            pauseOpenGL();
            fullScreen();
            resumeOpenGL();
        }

    }


    private boolean isShowingEdit() {
        // Only a created and visible edit box counts as showing.
        return (mAxonEditText != null && mAxonEditText.getVisibility() == View.VISIBLE);
    }

    private void hideAxonEdit() {
        if (isShowingEdit()) {
            mAxonEditText.hideEdit(false);
        }
    }

}
