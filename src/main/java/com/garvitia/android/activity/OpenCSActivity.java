package com.garvitia.android.activity;

import android.os.Bundle;

import com.CfgIsdk;
import com.garvitia.android.manager.net.RequestFactory;

/**
 * A web page named by the "myurl" extra: CfgIsdk.str_CS_Url_default is the customer-service page,
 * CfgIsdk.str_BANNER_Url_default the banners page, and anything else the URL itself.
 */
public class OpenCSActivity extends SdkScreenActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("myurl");
        if (CfgIsdk.str_CS_Url_default.equals(url)) {
            url = RequestFactory.getCustomerServiceUrl(this);
        } else if (CfgIsdk.str_BANNER_Url_default.equals(url)) {
            url = RequestFactory.BANNERS_URL;
        }
        showPage(url);
    }
}
