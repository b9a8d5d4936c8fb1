/*
 * Maps path strings to fragment classes in a static table and opens URLs against it. open turns a
 * custom-scheme or http(s) URL into a path plus query parameters. dispatch then starts the
 * registered fragment on the top fragment of the current MainFragmentActivity, starting the login
 * fragment instead when the route needs login and the user is not logged in. Unregistered paths go
 * to an external viewer for outside_link and to an in-app web fragment otherwise. setContext has
 * to be called first, because every branch reads that context.
 */
package com.evrelio.android.app.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.evrelio.android.app.activity.MainFragmentActivity;
import com.evrelio.android.app.base.BaseFragment;
import com.evrelio.android.app.fragment.WebFragment2;
import com.evrelio.android.app.fragment.LoginFragment;
import com.evrelio.android.app.helper.UserInfoHelper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import me.yokeyword.fragmentation.SupportFragment;

public class UrlRouter {
    private static Context activityContext;
    /**
     * A later registration for the same path replaces the earlier one.
     */
    private static Map<String, Route> routes = new HashMap<>();

    public static void setContext(final Context context) {
        activityContext = context;
    }

    public static void register(final String path, final Class target) {
        // Registers a route that does not require login.
        registerPage(path, target, false);
    }

    @SuppressWarnings("WeakerAccess")
    public static void registerPage(final String path, final Class target, boolean needLogin) {
        Route route = new Route();
        route.setTarget(target);
        route.setLoginRequired(needLogin);
        routes.put(path, route);

    }

    public static void open(String url) {
        if (url == null || url.equals("")) {
            return;
        }

        try {
            boolean isInnerLink = false;
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            Set<String> paramNames = uri.getQueryParameterNames();
            Map<String, String> param = new HashMap<>();
            for (String name : paramNames) {
                // Every query parameter except the routing key yfscheme (in any case) is passed
                // on; for a repeated name, the first value is kept.
                if (!name.equalsIgnoreCase("yfscheme"))
                    param.put(name, uri.getQueryParameter(name));
            }
            String path = null;
            if (scheme.startsWith("yf37376app")) {
                isInnerLink = true;
                int schemeIndex = url.indexOf("yf37376app://");
                path = url.substring(schemeIndex + "yf37376app://".length());
                int queryIndex = path.indexOf("/");
                path = queryIndex < 0 ? uri.getHost() : path.substring(0, queryIndex);
            } else if (scheme.startsWith("http") || scheme.startsWith("https")) {
                path = uri.getQueryParameter("yfscheme");
            }
            dispatch(path, param, url, isInnerLink);
        } catch (Exception e) {
            // Parse failures end here and nothing opens, including a URL with no scheme, where
            // startsWith is called on null.
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void dispatch(String path, Map<String, String> param, String url, boolean isInnerLink) {
        // A null or unknown path misses the table and falls through to the link handling below.
        Route route = routes.get(path);
        if (route != null) {
            Class targetClass = route.getTarget();

            if (targetClass != null) {
                try {

                    Object activity = activityContext;
                    if (activity instanceof MainFragmentActivity) {
                        SupportFragment topFragment = ((MainFragmentActivity) activity).getTopFragment();
                        boolean reqLogin = route.getLoginRequired();
                        // When login is required and missing, only the login fragment is started;
                        // the requested page is not queued here.
                        if (reqLogin && !UserInfoHelper.getInstance().isLogin()) {
                            topFragment.start(LoginFragment.newInstance());
                        } else {
                            // The target class must have a public static newInstance(Map) that
                            // returns a BaseFragment; the parameters from open are passed to it.
                            Method method = targetClass.getMethod("newInstance", Map.class);
                            BaseFragment frag = (BaseFragment) method.invoke(null, param);
                            topFragment.start(frag);
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Once a registered target is found, dispatch returns here even if the context was
                // not a MainFragmentActivity or reflection failed, so such paths never reach the
                // web fallback.
                return;
            }
        }

        if (isInnerLink) {
            // Custom-scheme links carry the real address in their url parameter.
            url = param.get("url");
        }
        if ("outside_link".equalsIgnoreCase(path)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // Hands the address to whatever app handles ACTION_VIEW for it.
            activityContext.startActivity(intent);
        } else if ("inside_link".equalsIgnoreCase(path)) {
            Object activity = activityContext;
            if (activity instanceof MainFragmentActivity) {
                SupportFragment topFragment = ((MainFragmentActivity) activity).getTopFragment();
                String urlTitle = param.get("title");
                // A missing title becomes an empty string for the web fragment.
                if (urlTitle == null) {
                    urlTitle = "";
                }
                WebFragment2 webFragment = WebFragment2.newInstance(urlTitle, url);
                topFragment.start(webFragment);
            }
        } else {
            // Any other path, including null from a plain http link without yfscheme, also opens
            // the address in the in-app web fragment.
            Object activity = activityContext;
            if (activity instanceof MainFragmentActivity) {
                SupportFragment topFragment = ((MainFragmentActivity) activity).getTopFragment();
                String urlTitle = param.get("title");
                if (urlTitle == null) {
                    urlTitle = "";
                }
                WebFragment2 webFragment = WebFragment2.newInstance(urlTitle, url);
                topFragment.start(webFragment);
            }

        }
    }

    @SuppressWarnings("unused")
    private static class Route {
        private Class target;
        private boolean loginRequired;

        public Class getTarget() {
            return target;
        }

        public void setTarget(Class target) {
            this.target = target;
        }

        public boolean getLoginRequired() {
            return loginRequired;
        }

        public void setLoginRequired(boolean loginRequired) {
            this.loginRequired = loginRequired;
        }
    }
}
