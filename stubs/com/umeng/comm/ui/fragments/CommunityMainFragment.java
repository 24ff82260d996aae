/* Stand-in for the community SDK's feeds (see CommunitySDK): a back button and the signed-in user. */
package com.umeng.comm.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.comm.core.beans.CommUser;
import com.umeng.comm.core.impl.CommunityFactory;

public class CommunityMainFragment extends Fragment {
    private int mBackButtonVisibility = View.VISIBLE;
    private Button mBackButton = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        mBackButton = new Button(getActivity());
        mBackButton.setText("返回");
        mBackButton.setVisibility(mBackButtonVisibility);
        layout.addView(mBackButton);
        TextView user = new TextView(getActivity());
        CommUser loginUser = CommunityFactory.getCommSDK(getActivity()).getLoginUser();
        user.setText(loginUser == null ? "社区：未登录" : "社区：" + loginUser.name + " 已登录");
        layout.addView(user);
        return layout;
    }

    public void setBackButtonVisibility(int visibility) {
        mBackButtonVisibility = visibility;
        if (mBackButton != null) {
            mBackButton.setVisibility(visibility);
        }
    }
}
