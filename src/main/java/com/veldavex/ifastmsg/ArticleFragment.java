/*
 * Shows a single text in a TextView. The text is kept in mArticle so that setArticle works both
 * before and after the view exists: onCreateView copies the kept text into the new view, and later
 * calls update the view directly.
 */
package com.veldavex.ifastmsg;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows one article as scrollable text. The activity that holds it implements
 * {@link OnFragmentInteractionListener}.
 */
public class ArticleFragment extends Fragment {

    private String mArticle = "";
    private TextView mTextView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_article, container, false);
        mTextView = view.findViewById(R.id.article_text);
        mTextView.setText(mArticle);
        return view;
    }

    /** Sets the text shown; kept until the view exists when called before it. */
    public void setArticle(String article) {
        mArticle = article;
        if (mTextView != null) {
            mTextView.setText(article);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
