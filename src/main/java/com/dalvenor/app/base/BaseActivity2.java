package com.dalvenor.app.base;

import com.dalvenor.app.User.UserSession;
import com.dalvenor.app.data.ApiClient;

/**
 * Host of the newer account, contact and widget screens: BaseActivity, with the client under the
 * field names these screens use.
 */
public class BaseActivity2 extends BaseActivity {

    protected ApiClient fontHelper = api;
    protected UserSession account = userSession;
}
