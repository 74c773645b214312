/*
 * Runs a floating button in overlay windows drawn over other apps, along with a hidden action menu
 * and a trash target. onCreate measures the screen and reads the rotation and floating mode from
 * CfgIsdk preferences. It then sets a start flag and adds the trash, action and main windows in
 * that order; if any step throws, it calls Garvitia.floatingActionActivity and stops. Touches on
 * the main button go through onTouch_p to the down, move and up handlers, which share lastAction,
 * the timing fields and the layout params: a drag moves the clamped button and shows the trash,
 * and a release over the highlighted trash stops the service. Otherwise the button snaps to a
 * side, and a short tap toggles the menu through show_action.
 */
package com.garvitia.android.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.CfgIsdk;
import com.garvitia.android.Garvitia;
import com.garvitia.android.R;

public class ServiceFloatingAction extends Service {
    WindowManager windowManager;

    /**
     * Layout params for the three overlay windows; the touch handlers change LayoutParams_main.x
     * and y in place and pass the same object back to updateViewLayout.
     */
    WindowManager.LayoutParams LayoutParams_main;
    WindowManager.LayoutParams LayoutParams_trash;
    WindowManager.LayoutParams LayoutParams_action;

    View view_floating_main;
    View view_floating_trash;
    View view_floating_action;
    ImageButton ImageButton_main_action;
    ImageView ImageView_trash_img,ImageView_trash_img_c;
    View view_trash;
    View view_action;

    /**
     * Half of screenWidth, set once in onCreate after the full-screen adjustment;
     * onTouch_ACTION_UP_corner uses it as the left/right split.
     */
    int screenWidth_d2;
    /**
     * Usable size from DisplayMetrics plus screen_w() and screen_h(), both of which return 0 here;
     * in full-screen mode without a physical home button it is replaced by the raw size.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int screenWidthRaw = 0;
    int screenHeightRaw = 0;
    /**
     * Raw size minus usable size, for example 1920 - 1794 = 126; right_corner subtracts the width
     * gap.
     */
    int screenWidthGap = 0;
    int screenHeightGap = 0;
    /**
     * Floating mode read from preferences; only Garvitia.Floating_FullScreen changes placement,
     * flags and clamping.
     */
    int mode = 0;
    boolean b_hasWindowFocus = false;
    /**
     * True when usable and raw sizes match, which every full-screen branch treats as a physical
     * home button.
     */
    boolean b_physical_homeButton = true;
    int i__screen_rotation = 0;

    /**
     * True means the next qualifying tap shows the menu; it is set true after view_action and
     * after each menu item click.
     */
    boolean b_show_action = false;
    boolean b_disable_move = false;

    /**
     * Both come from the action_button_size dimension in pixels: i_bs is set in view_trash, i_act
     * in view_action, so both are known before the main button can be touched.
     */
    int i_bs = 0;
    int i_act = 0;

    /**
     * Last touch step: DOWN and MOVE are recorded only while the menu is hidden, and UP is set at
     * each release not over the trash.
     */
    int lastAction = 0;

    /**
     * Milliseconds; diff_time is the length of the last press, measured at ACTION_UP.
     */
    long down_time = 0;
    long diff_time = 0;
    /**
     * Side the button last snapped to; show_action places the menu from it.
     */
    boolean is_left = true;

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    public int screen_w() {
        int r = 0;
        if (mode == Garvitia.Floating_FullScreen) {
        }
        return r;
    }

    public int screen_h() {
        return 0;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // isError starts true and is cleared inside try, so any exception, caught below, sends
        // control to the fallback.
        boolean isError = true;
        try {
            isError = false;
            // windowManager is set first; onDestroy_view checks it for null when an early step
            // fails.
            windowManager = (WindowManager) getApplication().getSystemService(WINDOW_SERVICE);
            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

            screenWidth = displayMetrics.widthPixels + screen_w();
            screenHeight = displayMetrics.heightPixels + screen_h();
            // Integer.valueOf throws NumberFormatException if the stored text isn't a number,
            // which the catch turns into the fallback path.
            i__screen_rotation = Integer.valueOf(CfgIsdk.setget_preference_str(String.valueOf(0), this.getBaseContext(), CfgIsdk.get_id, CfgIsdk.strk_screen_rotation));
            mode = Integer.valueOf(CfgIsdk.setget_preference_str(String.valueOf(0), this.getBaseContext(), CfgIsdk.get_id, CfgIsdk.strk_mode_floating));
            DisplayMetrics displayMetrics_raw = Garvitia.getDisplayMetricsRaw(this.getBaseContext());
            screenWidthRaw = displayMetrics_raw.widthPixels;
            screenHeightRaw = displayMetrics_raw.heightPixels;
            // For example, a usable 1080x1794 against a raw 1080x1920 gives false here and a
            // height gap of 126.
            if (screenWidth == screenWidthRaw && screenHeight == screenHeightRaw) {
                b_physical_homeButton = true;
            } else {
                b_physical_homeButton = false;
            }

            screenWidthGap = screenWidthRaw - screenWidth;
            screenHeightGap = screenHeightRaw - screenHeight;

            // Full-screen mode without a physical home button uses the raw size, so the windows
            // may reach into the area the usable size leaves out.
            if (mode == Garvitia.Floating_FullScreen) {
                if (!b_physical_homeButton) {
                    screenWidth = screenWidthRaw;
                    screenHeight = screenHeightRaw;
                }

            }

            // Computed after the adjustment above so the snap split matches the width used for
            // clamping.
            screenWidth_d2 = screenWidth / 2;

            // Stores "true" under strk_activity_start; stopSelfMy stores "false" under the same
            // key.
            CfgIsdk.setget_preference_str(String.valueOf(true),
                    this,
                    CfgIsdk.set_id,
                    CfgIsdk.strk_activity_start);
            // view_trash sets i_bs and the trash views used while dragging, and view_action sets
            // i_act and the menu views; the main button is added last, so none of its listeners
            // run before those fields exist.
            view_trash();
            view_action();
            view_main();
        } catch (Exception e) {
            isError = true;
            Log.v("/b/", "isError e " + e);
        }
        Log.v("/b/", "isError B " + isError);
        Log.v("/b/", "windowManager B " + windowManager);
        // On failure the fallback is called and stopSelfMy also resets the start flag;
        // onDestroy_view then removes only the windows that were added.
        if (isError) {
            Garvitia.floatingActionActivity(this);
            stopSelfMy();
        }

    }

    /**
     * The windows never take focus, so key input stays with the app below, and they show over the
     * lock screen; in full-screen mode FLAG_LAYOUT_NO_LIMITS is added whatever the home button
     * result.
     */
    public int LayoutParams_flags() {
        int r = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        if (mode == Garvitia.Floating_FullScreen) {
            if (!b_physical_homeButton) {
                r |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            }
            r = r | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        }
        return r;
    }

    void view_main() {
        LayoutParams_main = new WindowManager.LayoutParams();
        LayoutParams_main.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        LayoutParams_main.format = PixelFormat.RGBA_8888;
        LayoutParams_main.flags = LayoutParams_flags();
        LayoutParams_main.gravity = Gravity.LEFT | Gravity.TOP;

        int x = 0;
        int y = 0;

        // Full-screen mode starts the button at y = CfgIsdk.int_topzone; x stays 0 in every case.
        if (mode == Garvitia.Floating_FullScreen) {
            if (!b_physical_homeButton) {
                if (i__screen_rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    x = 0;
                }
            }

            y = CfgIsdk.int_topzone;
        }
        LayoutParams_main.x = x;
        LayoutParams_main.y = y;
        LayoutParams_main.width = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutParams_main.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Inflated with a null parent, so its size and position come only from LayoutParams_main.
        view_floating_main = LayoutInflater.from(getApplication()).inflate(R.layout.floating_main, null);
        windowManager.addView(view_floating_main, LayoutParams_main);

        ImageButton_main_action = (ImageButton) view_floating_main.findViewById(R.id.main_action);

        // The touch listener returns false, so the button still handles the tap; it runs before
        // onClick, so diff_time and lastAction are already updated when show_action reads them.
        ImageButton_main_action.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onTouch_p(view, motionEvent);
                return false;
            }
        });
        ImageButton_main_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show_action();
            }
        });
    }

    /**
     * Variant of view_main that places the button at 0,0 with only FLAG_NOT_FOCUSABLE and attaches
     * only the touch listener, so a tap there never reaches show_action.
     */
    void view_main_backup() {
        LayoutParams_main = new WindowManager.LayoutParams();
        LayoutParams_main.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        LayoutParams_main.format = PixelFormat.RGBA_8888;
        LayoutParams_main.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LayoutParams_main.gravity = Gravity.LEFT | Gravity.TOP;
        CfgIsdk.setget_preference_str(String.valueOf(0), this, CfgIsdk.get_id, CfgIsdk.strk_x_float);
        CfgIsdk.setget_preference_str(String.valueOf(0), this, CfgIsdk.get_id, CfgIsdk.strk_y_float);
        int x = 0;
        int y = 0;
        LayoutParams_main.x = x;
        LayoutParams_main.y = y;
        LayoutParams_main.width = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutParams_main.height = WindowManager.LayoutParams.WRAP_CONTENT;
        view_floating_main = LayoutInflater.from(getApplication()).inflate(R.layout.floating_main, null);
        windowManager.addView(view_floating_main, LayoutParams_main);

        ImageButton_main_action = (ImageButton) view_floating_main.findViewById(R.id.main_action);

        ImageButton_main_action.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                onTouch_p(view, motionEvent);
                return false;
            }
        });
    }

    // Toggles the action menu, but only after a short tap that ended the last gesture
    void show_action() {
        CfgIsdk.LogCfgIsdk("show_action " + i_bs);
        CfgIsdk.LogCfgIsdk("[sa] lastAction " + lastAction);
        CfgIsdk.LogCfgIsdk("[sa] diff_time " + diff_time);
        if (diff_time > 90) {
        }

        // A press of 200 ms or less counts as a tap, for example 150 ms passes and 350 ms does
        // not.
        boolean is_short_tap = false;
        if (diff_time <= 200) {
            is_short_tap = true;
        }
        CfgIsdk.LogCfgIsdk("[sa] diff_x " + is_short_tap);
        boolean b_pass = false;
        // lastAction must be ACTION_UP, which onTouch_ACTION_UP sets only when the release is not
        // over the highlighted trash.
        if (lastAction == MotionEvent.ACTION_UP && is_short_tap) {
            b_pass = true;
        }
        if (b_pass) {
            if (b_show_action) {

                // On the left the menu starts just right of the button; on the right it ends left
                // of it, for example 1080 - 150 * 4 - 150 = 330 with both sizes at 150.
                if (is_left) {
                    LayoutParams_action.x = LayoutParams_main.x + i_bs + 0;
                } else {
                    LayoutParams_action.x = screenWidth - i_act * 4 - i_bs;
                }
                LayoutParams_action.y = LayoutParams_main.y;

                windowManager.updateViewLayout(view_floating_action, LayoutParams_action);
                view_action.setVisibility(View.VISIBLE);
            } else {
                view_action.setVisibility(View.GONE);
            }
            // Flipped after either branch, so qualifying taps alternate between show and hide.
            b_show_action = !b_show_action;
        }

    }

    //view_floating_trash
    void view_trash() {
        LayoutParams_trash = new WindowManager.LayoutParams();
        LayoutParams_trash.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        LayoutParams_trash.format = PixelFormat.RGBA_8888;
        LayoutParams_trash.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        LayoutParams_trash.gravity = Gravity.LEFT | Gravity.TOP;

        LayoutParams_trash.width = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutParams_trash.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // getDimension gives pixels as a float; the cast truncates it.
        i_bs = (int) getResources().getDimension(R.dimen.action_button_size);
        CfgIsdk.LogCfgIsdk("action_button_size " + i_bs);

        // Centres the trash horizontally, for example 1080 / 2 - 150 / 2 = 465, and places it 120
        // pixels above the bottom, for example 1920 - 120 = 1800.
        LayoutParams_trash.x = (screenWidth / 2) - (i_bs / 2);
        if (mode == Garvitia.Floating_FullScreen) {
            if (!b_physical_homeButton) {
                if (i__screen_rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    LayoutParams_trash.x += 0;
                }
            }
        }
        LayoutParams_trash.y = screenHeight - 120;
        view_floating_trash = LayoutInflater.from(getApplication()).inflate(R.layout.floating_trash, null);
        windowManager.addView(view_floating_trash, LayoutParams_trash);

        view_trash = view_floating_trash.findViewById(R.id.trash_layout);

        // Hidden until a drag starts; onTouch_Move_trash shows it and onTouch_ACTION_UP hides it
        // again.
        view_trash.setVisibility(View.GONE);

        // The plain and highlighted trash images; onTouch_Move_trash shows one of them, and a
        // release while the highlighted one is visible stops the service.
        ImageView_trash_img = (ImageView) view_floating_trash.findViewById(R.id.trash_img);

        ImageView_trash_img_c = (ImageView) view_floating_trash.findViewById(R.id.trash_img_c);
    }

    void view_action() {
        LayoutParams_action = new WindowManager.LayoutParams();
        LayoutParams_action.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        LayoutParams_action.format = PixelFormat.RGBA_8888;
        LayoutParams_action.flags = LayoutParams_flags();
        LayoutParams_action.gravity = Gravity.LEFT | Gravity.TOP;


        LayoutParams_action.width = WindowManager.LayoutParams.WRAP_CONTENT;
        LayoutParams_action.height = WindowManager.LayoutParams.WRAP_CONTENT;

        i_act = (int) getResources().getDimension(R.dimen.action_button_size);

        // Added at 0,0 with the menu hidden; show_action moves the window before making the menu
        // visible.
        LayoutParams_action.x = 0;
        LayoutParams_action.y = 0;
        view_floating_action = LayoutInflater.from(getApplication()).inflate(R.layout.floating_action, null);
        windowManager.addView(view_floating_action, LayoutParams_action);

        View action_bind = view_floating_action.findViewById(R.id.action_bind);

        View action_profile = view_floating_action.findViewById(R.id.action_profile);

        View action_event = view_floating_action.findViewById(R.id.action_event);

        View action_cs = view_floating_action.findViewById(R.id.action_cs);

        view_action = view_floating_action.findViewById(R.id.view_action);
        view_action.setVisibility(View.GONE);


        // Each item runs its Garvitia action, hides the menu and sets b_show_action so the next
        // qualifying tap opens it again.
        action_bind.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.bindAccount(ServiceFloatingAction.this);
                view_action.setVisibility(View.GONE);
                b_show_action = true;
            }
        });
        action_profile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openProfile(ServiceFloatingAction.this);
                view_action.setVisibility(View.GONE);
                b_show_action = true;
            }
        });
        action_event.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openEvent(ServiceFloatingAction.this);
                view_action.setVisibility(View.GONE);
                b_show_action = true;
            }
        });
        action_cs.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Garvitia.openCS(ServiceFloatingAction.this);
                view_action.setVisibility(View.GONE);
                b_show_action = true;
            }
        });

        // Starts true, so the first qualifying tap shows the menu.
        b_show_action = true;
    }

    void onDestroy_view() {
        // Each view is removed only if it was added (a window's view has a parent), because onCreate
        // can fail part way through, also in addView after the view was created.
        if (windowManager != null) {
            if (view_floating_main != null && view_floating_main.getParent() != null) {
                windowManager.removeView(view_floating_main);
            }
            if (view_floating_trash != null && view_floating_trash.getParent() != null) {
                windowManager.removeView(view_floating_trash);
            }
            if (view_floating_action != null && view_floating_action.getParent() != null) {
                windowManager.removeView(view_floating_action);
            }
        }
    }

    /**
     * Uses the masked action, so only down, move and up are handled; cancel and extra pointers are
     * ignored.
     */
    public boolean onTouch_p(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onTouch_ACTION_Down(view, motionEvent);
                break;
            case MotionEvent.ACTION_UP:
                onTouch_ACTION_UP(view, motionEvent);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouch_Move(view, motionEvent);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * down_time is always recorded, but while the menu is open lastAction stays ACTION_UP, so a
     * short tap still passes show_action and closes the menu.
     */
    public void onTouch_ACTION_Down(View v, MotionEvent event) {
        down_time = System.currentTimeMillis();
        CfgIsdk.LogCfgIsdk("onTouch_ACTION_Down to ACTION_BUTTON_PRESS");
        if (view_action == null || view_action.getVisibility() != View.VISIBLE) {
            lastAction = MotionEvent.ACTION_DOWN;
        }
    }

    // Shows the trash target and highlights it while the button is dragged over it
    public void onTouch_Move_trash(View v, MotionEvent event) {

        view_trash.setVisibility(View.VISIBLE);

        // The hit box is taken around the trash's top-left corner: x within one i_bs either side
        // and y from 2 * i_bs above to i_bs below. For example, trash at 465,1800 with i_bs 150
        // gives x 315 to 615 and y 1500 to 1950.
        int width_view = i_bs;

        int hit_left = LayoutParams_trash.x - width_view;
        int hit_right = LayoutParams_trash.x + width_view;
        int hit_top = LayoutParams_trash.y - i_bs * 2;
        int hit_bottom = LayoutParams_trash.y + i_bs * 1;
        if (ImageView_trash_img == null || ImageView_trash_img_c == null) {
            return;
        }
        // Reset on every move so the highlight clears as soon as the button leaves the box.
        ImageView_trash_img_c.setVisibility(View.GONE);
        ImageView_trash_img.setVisibility(View.VISIBLE);
        if (LayoutParams_main.x >= hit_left && LayoutParams_main.x <= hit_right && LayoutParams_main.y >= hit_top && LayoutParams_main.y <= hit_bottom) {
            ImageView_trash_img_c.setVisibility(View.VISIBLE);
            ImageView_trash_img.setVisibility(View.GONE);
        }

    }

    public void onTouch_Move(View v, MotionEvent event) {
        CfgIsdk.LogCfgIsdk("onTouch_Move");

        // Dragging is ignored while the menu is open, so the menu stays attached to the button.
        if (view_action == null || view_action.getVisibility() != View.VISIBLE) {
            lastAction = MotionEvent.ACTION_MOVE;
            // Places the button's top-left corner i_bs left of and above the finger, then clamps y
            // before x; the trash check uses the clamped position.
            LayoutParams_main.x = (int) event.getRawX() - i_bs;
            LayoutParams_main.y = (int) event.getRawY() - i_bs;
            CfgIsdk.LogCfgIsdk("LayoutParams_main.x " + LayoutParams_main.x + "  LayoutParams_main.y " + LayoutParams_main.y);

            boolean b_updateViewLayout = true;

            LayoutParams_main.y = y_zone(LayoutParams_main.y);
            LayoutParams_main.x = x_zone(LayoutParams_main.x);

            if (b_updateViewLayout) {
                windowManager.updateViewLayout(view_floating_main, LayoutParams_main);
            }
            onTouch_Move_trash(v, event);
        }
    }

    public void stopSelfMy() {
        // Clears the start flag before stopSelf; onDestroy then removes the windows.
        CfgIsdk.setget_preference_str(String.valueOf(false), this, CfgIsdk.set_id, CfgIsdk.strk_activity_start);
        stopSelf();
    }

    public void onTouch_ACTION_UP(View v, MotionEvent event) {
        diff_time = System.currentTimeMillis() - down_time;
        CfgIsdk.LogCfgIsdk("[sa] ACTION_UP down_time " + down_time);
        CfgIsdk.LogCfgIsdk("[sa] ACTION_UP diff_time " + diff_time);
        // A release over the highlighted trash stops the service and leaves lastAction unchanged;
        // other releases hide the trash, and the button snaps to a side only if it was dragged.
        if ((ImageView_trash_img_c != null) && (ImageView_trash_img_c.getVisibility() == View.VISIBLE)) {
            stopSelfMy();
        } else {
            view_trash.setVisibility(View.GONE);
            CfgIsdk.LogCfgIsdk("onTouch_ACTION_Down Z12 " + " ACT " + lastAction);
            if (lastAction == MotionEvent.ACTION_MOVE) {
                onTouch_ACTION_UP_corner(v, event);
            } else if (lastAction == MotionEvent.ACTION_DOWN) {
                CfgIsdk.LogCfgIsdk("onTouch_ACTION_UP onTouch_ACTION_Down");
            }
            lastAction = MotionEvent.ACTION_UP;
        }
    }

    /**
     * In full-screen mode without a physical home button the width gap plus 20 is also taken off,
     * for example 1920 - 10 - (126 + 20) = 1764; otherwise 1080 gives 1070.
     */
    int right_corner() {
        int add_gap = 0;

        if (mode == Garvitia.Floating_FullScreen) {
            if (!b_physical_homeButton) {
                add_gap = screenWidthGap + 20;
            }
        }
        int r = screenWidth - 10 - add_gap;
        return r;
    }

    /**
     * Applies only in full-screen mode and clamps to the range from CfgIsdk.int_topzone to
     * screenHeight - CfgIsdk.int_bottomzone - i_bs. For example, a height of 1920 with i_bs at
     * 150 gives 1668. The lower bound is applied first, so if the range is empty the upper bound
     * wins.
     */
    int y_zone(int y) {
        int r = y;
        if (mode == Garvitia.Floating_FullScreen) {

            int top_limit = CfgIsdk.int_topzone;
            boolean zone, zone_bottom;
            zone = y < top_limit;
            CfgIsdk.LogCfgIsdk("zone " + zone);

            if (zone) r = top_limit;

            top_limit = screenHeight - CfgIsdk.int_bottomzone - i_bs;
            CfgIsdk.LogCfgIsdk("i_bs " + i_bs);
            zone_bottom = r > top_limit;

            CfgIsdk.LogCfgIsdk("zone_bottom " + zone_bottom);

            if (zone_bottom) r = top_limit;

        }
        return r;
    }

    /**
     * Applies only in full-screen mode, with a lower limit of CfgIsdk.int_left_limit.
     * right_corner() is the upper limit only in landscape, with no physical home button and a
     * rotation other than reverse landscape. Otherwise the upper limit is screenWidth - i_bs - 10;
     * for example, 1080 with i_bs at 150 gives 920.
     */
    int x_zone(int x) {
        int r = x;
        if (mode == Garvitia.Floating_FullScreen) {

            int left_limit = CfgIsdk.int_left_limit;
            // The orientation is only logged; landscape is decided below by comparing screenWidth
            // and screenHeight.
            int orientation = this.getBaseContext().getResources().getConfiguration().orientation;
            CfgIsdk.LogCfgIsdk("orientation [RUsB] " + orientation);
            CfgIsdk.LogCfgIsdk("orientation [RUsB] " + orientation);

            if (!b_physical_homeButton) {
                if (i__screen_rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    CfgIsdk.LogCfgIsdk("left limit [RUsB] " + left_limit);
                    CfgIsdk.LogCfgIsdk("orientation [RUsB] " + orientation);
                }
            }
            boolean zone, zone_bottom;
            // Only a negative x is moved up to CfgIsdk.int_left_limit.
            zone = x < 0;

            CfgIsdk.LogCfgIsdk("zone " + zone);
            if (zone) {
                r = left_limit;
            }
            int value_x = right_corner();
            boolean is_landscape  = screenWidth > screenHeight;

            if (!is_landscape) {
                value_x = screenWidth - i_bs - 10;
            }
            if (!b_physical_homeButton) {
                if (i__screen_rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    value_x = screenWidth - i_bs - 10;
                }
            }
            if (b_physical_homeButton) {
                value_x = screenWidth - i_bs - 10;
            }

            CfgIsdk.LogCfgIsdk("i_bs " + i_bs);
            zone_bottom = r > value_x;

            CfgIsdk.LogCfgIsdk("zone_bottom " + zone_bottom);

            if (zone_bottom) {
                r = value_x;
            }

        }
        return r;
    }

    // Snaps the button to the nearest side after a drag
    void onTouch_ACTION_UP_corner(View v, MotionEvent event) {

        // A button at x 540 or less on a screen 1080 wide goes to the left edge, and 541 goes to
        // right_corner. The y value comes from the finger and is clamped afterwards.
        if (LayoutParams_main.x <= screenWidth_d2) {
            is_left = true;
            LayoutParams_main.x = 0;
            if (mode == Garvitia.Floating_FullScreen && !b_physical_homeButton) {
                if (i__screen_rotation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    LayoutParams_main.x = 0;
                }
            }
            LayoutParams_main.y = (int) event.getRawY() - i_bs;
        } else {
            is_left = false;
            LayoutParams_main.x = right_corner();
            LayoutParams_main.y = (int) event.getRawY() - i_bs;
        }

        CfgIsdk.LogCfgIsdk("screenWidth_d2 " + screenWidth_d2);

        boolean b_updateViewLayout = true;

        LayoutParams_main.y = y_zone(LayoutParams_main.y);
        // In full-screen mode x_zone can pull right_corner back, for example 1070 to 920 on a
        // portrait screen 1080 wide with i_bs 150.
        LayoutParams_main.x = x_zone(LayoutParams_main.x);

        if (b_updateViewLayout) {
            windowManager.updateViewLayout(view_floating_main, LayoutParams_main);
        }
    }


    /**
     * Same snap as onTouch_ACTION_UP_corner without the zone clamping, which also writes x, y and
     * is_left to preferences.
     */
    void onTouch_ACTION_UP_corner_backup(View v, MotionEvent event) {

        if (LayoutParams_main.x <= screenWidth_d2) {
            is_left = true;
            LayoutParams_main.x = 0;
            LayoutParams_main.y = (int) event.getRawY() - i_bs;
        } else {
            is_left = false;
            LayoutParams_main.x = right_corner();
            LayoutParams_main.y = (int) event.getRawY() - i_bs;
        }

        CfgIsdk.LogCfgIsdk("screenWidth_d2 " + screenWidth_d2);
        windowManager.updateViewLayout(view_floating_main, LayoutParams_main);

        CfgIsdk.setget_preference_str(String.valueOf(LayoutParams_main.x), this, CfgIsdk.set_id, CfgIsdk.strk_x_float);
        CfgIsdk.setget_preference_str(String.valueOf(LayoutParams_main.y), this, CfgIsdk.set_id, CfgIsdk.strk_y_float);
        CfgIsdk.setget_preference_str(String.valueOf(is_left), this, CfgIsdk.set_id, CfgIsdk.strk_is_left);
    }

    @Override
    public void onDestroy() {
        // Windows are removed before super.onDestroy so none stays on screen after the service
        // ends.
        onDestroy_view();
        super.onDestroy();
    }
}
