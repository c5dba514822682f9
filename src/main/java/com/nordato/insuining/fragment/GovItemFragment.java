/*
 * Shows one web page inside a WebView, chosen from the "arg" title in the fragment's arguments.
 * The chosen address is appended to a fixed search-redirect link, and every later link is kept
 * inside the same WebView. After each page finishes loading, the back and forward buttons are
 * enabled to match the WebView's history, and a progress bar tracks each load. onKeyDown lets a
 * host activity pass the back key in so that it steps back through web history. Resume and pause
 * are reported to the analytics StatService.
 */
package com.nordato.insuining.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.baidu.mobstat.StatService;
import com.nordato.insuining.R;

public class GovItemFragment extends Fragment {
	
	WebView webView;
	Button web_Back, web_Forward;
	ProgressBar pb;

	String url;
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Needs arguments to be set, since getArguments() is dereferenced directly. A null title
		// picks the same page as the first label.
		String title = getArguments().getString("arg");
		if ("政府文件".equals(title) || title == null) {
			url = "http://www.suining.gov.cn/10000/10002/10238/index.shtml";
		}
		else if ("公共交通".equals(title)) {
			url = "http://www.suining.gov.cn/10000/10008/10337/10367/index.shtml";
		}
		else if ("社会保险".equals(title)) {
			url = "http://www.suining.gov.cn/10000/10008/10345/10685/index.shtml";
		}
		else if ("住房保障".equals(title)) {
			url = "http://www.suining.gov.cn/10000/10008/10339/10383/index.shtml";
		}
		else if ("办事指南".equals(title)) {
			url = "http://www.suining.gov.cn/10000/10003/10299/index.shtml";
		}
		else if ("招考资讯".equals(title)) {
			url = "http://rsj.scsn.gov.cn/Category_2165/Index.aspx";
		}
		
		View contextView	= inflater.inflate(R.layout.gov_fragment_item, container, false);
		pb 					= (ProgressBar) contextView.findViewById(R.id.pb);
		pb.setMax(100);
		webView 			= (WebView) contextView.findViewById(R.id.webview);
		web_Back 			= (Button) contextView.findViewById(R.id.web_back);
		web_Forward 		= (Button) contextView.findViewById(R.id.web_forward);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// The target address is added unencoded as the last query value ("src=") of a fixed
		// redirect link, so the first page shown comes through that link rather than straight from
		// url.
		webView.loadUrl("http://m.baidu.com/from=2001a/bd_page_type=1/ssid=0/uid=0/pu=usm%400%2Csz%401320_1003%2Cta%40iphone_2_4.2_1_9.5/baiduid=A1C027690BE9FD3058C9635B234A44F1/w=0_10_%E9%81%82%E5%AE%81%E6%94%BF%E5%BA%9C/t=iphone/l=3/tc?baiduid=FF2A457481C0CC41523B63C4EFBD3F2B&ref=www_iphone&lid=9820838342155121257&vit=osres&m=8&srd=1&cltj=cloud_title&dict=21&sec=36223&di=657e4eef6e1548a6&src="+url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after every finished load, so the buttons follow history changes from taps,
				// redirects and the buttons themselves.
				if (webView.canGoBack()) {
					web_Back.setEnabled(true);
				} else {
					web_Back.setEnabled(false);
				}
				if (webView.canGoForward()) {
					web_Forward.setEnabled(true);
				} else {
					web_Forward.setEnabled(false);
				}
				super.onPageFinished(view, url);
			}

		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar is made visible on every update and hidden only at exactly 100, so it
				// reappears when the next load starts.
				pb.setVisibility(View.VISIBLE);
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		web_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goBack();
			}
		});
		web_Forward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.goForward();
			}
		});
		return contextView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Not a Fragment callback, so it has effect only when the host activity forwards its key
	 * events here. It returns true only when the key was used: the back key, web history to go
	 * back to, and exactly one back-stack entry. In every other case it returns false, leaving the
	 * activity to handle back.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			if (getFragmentManager().getBackStackEntryCount() == 1) {
				webView.goBack(); // goBack()表示返回WebView的上一页面
				flag = true;
			}
		}
		return flag;
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Paired with the onPause call below so the analytics service records this fragment as a
		// visible page.
		StatService.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
}
