/*
 * Shows a page in a transparent WebView inside the content frame and hands focus back to the menu
 * on Back. The page address is set through setMoreContent, which may run before the view exists:
 * it stores the address in the arguments, onViewCreated loads it, and calls made while the view
 * exists load it directly. Link clicks inside the page are kept from loading, and keys other than
 * Back are passed to the activity.
 */
package com.sydevan.tv.fragment;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.sydevan.tv.R;
import com.sydevan.tv.activity.MainActivity;
import com.sydevan.tv.app.TGApp;
import com.sydevan.tv.util.Show;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A fragment that shows a web page in a WebView.
 */
public class MoreContentFragment extends Fragment implements View.OnKeyListener {

    private static final String MORE_CONTENT = "more_content";

    public static MoreContentFragment newInstance() {
        return new MoreContentFragment();
    }

    private WebView root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((MainActivity) getActivity()).setActivatedShow(new Show("0", "", "",
                "boys", "", "", ""));

        root = (WebView) inflater.inflate(R.layout.more_content,
                container, false);

        //setLayerType is called via reflection since older Android versions lack it
        Paint paint = new Paint();
        try {
            // Looked up by reflection so a platform without setLayerType skips this step; when
            // present, a software layer is requested for the WebView.
            Method setLayerTypeMethod = root.getClass().getMethod("setLayerType", int.class, Paint.class);

            setLayerTypeMethod.invoke(root, View.LAYER_TYPE_SOFTWARE, paint);

        } catch (NoSuchMethodException e) {
            //Do Nothing here. The method is missing on older Android versions

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        root.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return true; // Block navigation away from the loaded page
            }
        });
        root.setBackgroundColor(Color.TRANSPARENT);
        root.setOnKeyListener(this);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Loads the address stored by setMoreContent before the view existed.
        root.loadUrl(getArguments().getString(MORE_CONTENT, ""));
    }

    @Override
    public void onResume() {
        super.onResume();
        root.requestFocus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root.setOnKeyListener(null);
        root = null;
    }

    public void setMoreContent(String text) {
        // Arguments are created on first use so the address outlives the view and is reloaded
        // whenever the view is rebuilt.
        Bundle argsBundle = getArguments();
        if (argsBundle == null) {
            argsBundle = new Bundle();
            setArguments(argsBundle);
        }
        argsBundle.putString(MORE_CONTENT, text);
        // With a live view the page changes at once and the WebView takes focus.
        if (root != null) {
            root.loadUrl(text);
            root.requestFocus();
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean actionHandled = false;
        // Only the first down event of a press acts, so holding a key does not repeat the action.
        boolean unique = event.getRepeatCount() == 0
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (unique) {
            switch (keyCode) {
                // Back, or the app-configured back key, returns focus to the menu and is consumed.
                case KeyEvent.KEYCODE_BACK: {
                    ((MainActivity) getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
                    actionHandled = true;
                    break;
                }
                default: {
                    if (keyCode == Integer.parseInt(TGApp.getInstance()
                            .mCustomKeys.get("back"))) {
                        ((MainActivity) getActivity()).doAction(MainActivity.REQUEST_FOCUS_MENU);
                        actionHandled = true;
                        break;
                    }
                    // Any other key goes to the activity, whose result decides whether the key
                    // counts as handled.
                    actionHandled = getActivity()
                            .onKeyDown(keyCode, event);
                    break;
                }
            }
        }
        return actionHandled;
    }

}// end MoreContentFragment
