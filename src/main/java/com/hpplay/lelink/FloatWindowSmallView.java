/*
 * Shows an image from the app's assets in a vertical layout sized from the screen, and reacts to
 * remote keys while shown. The constructor sizes the view, loads the asset image and records the
 * creation time. dispatchKeyEvent uses that time: Back hides the window and sets userStatus to 1,
 * while Menu or D-pad centre, once more than 2 seconds have passed, sets userStatus to 2 and sends
 * message 0 to a FloatWindowHandler bound to this view. Separately, getimage downloads a QR image
 * over HTTP into a fixed 1 MiB buffer.
 */
package com.hpplay.lelink;

import com.hpplay.happyplay.AppConfig;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FloatWindowSmallView extends LinearLayout
{
	/**
	 * Static, so each new view overwrites the size for all readers; set to 60% of screen width
	 * here and 50% of screen height in viewHeight.
	 */
	public static int viewWidth;

	public static int viewHeight;

	private static int statusBarHeight;

	private WindowManager windowManager;

	ImageView showQR;

	TextView percentView;

	Button updatabutton;

	private WindowManager.LayoutParams mParams;

	private long mtime = 0;

	Context mContext;

	/**
	 * Static and reset to 0 by every constructor, so it reflects the most recently created view;
	 * other code can read it without an instance.
	 */
	public static int userStatus = 0;// 0 刚显示 1退出 2 时间到

	byte[] test = new byte[1024 * 1024];

	private float xDownInScreen;

	private float xInScreen;

	private float yDownInScreen;

	private float yInScreen;

	private float xInView;

	private float yInView;

	public final int CHICKOK = 0;

	/**
	 * The handler is given this view; dispatchKeyEvent sends it message 0 when a confirm key
	 * arrives after the delay.
	 */
	Handler mhandle = new FloatWindowHandler(this);

	Thread mThread = new Thread(new ImageLoadTask(this));

	public FloatWindowSmallView(Context context)
	{
		super(context);
		this.mContext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		setOrientation(VERTICAL);
		userStatus = 0;
		// Example: a 1920x1080 display gives a 1152x540 view, and the image is laid out at exactly
		// that size.
		viewWidth = (int) (screenWidth * 0.6);
		viewHeight = (int) (screenHeight * 0.5);
		showQR = new ImageView(context);
		// bmp is null if the asset cannot be opened or BitmapFactory cannot decode it.
		Bitmap bmp = getImageFromAssetsFile(context, "ad.png");

		// 调用assert目录下里的资源文件

		showQR.setImageBitmap(bmp);
		addView(showQR, new LinearLayout.LayoutParams(viewWidth, viewHeight));
		// Start of the 2-second window during which Menu and centre keys are ignored.
		mtime = System.currentTimeMillis();
	}

	/**
	 * Opens the named asset and decodes it; an IOException is printed and null is returned instead
	 * of throwing.
	 */
	private Bitmap getImageFromAssetsFile(Context context, String fileName)
	{
		Bitmap image = null;
		AssetManager am = context.getAssets();
		try
		{
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}

		return image;

	}

	/**
	 * Always returns a new 1,048,576-byte array, even on failure, so the caller cannot tell from
	 * the result how many bytes were downloaded; unread bytes stay zero and a larger file is cut
	 * at 1 MiB.
	 */
	public byte[] getimage()
	{
		int i = 0;
		byte[] test = new byte[1024 * 1024];
		String urlpath = AppConfig.host("happyplay_host_qr", "http://www.vendor.example") + "/update/image/QR.png";
		try
		{
			// 新建一个URL对象
			URL url = new URL(urlpath);
			// 打开一个HttpURLConnection连接
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			// 设置请求方式和连接超时时间
			urlConn.setRequestMethod("GET");
			urlConn.setConnectTimeout(5 * 1000);
			// 开始连接
			urlConn.connect();
			// 判断请求是否成功
			if (urlConn.getResponseCode() == 200)
			{
				// HttpURLConnection reports the final URL after following redirects, so a
				// redirected response is not read and the buffer stays zero.
				if (urlConn.getURL().toString().equals(urlpath) == true)
				{

					// 获取文件大小
					int filesize = urlConn.getContentLength();

					// 获取远程连接的输入流
					InputStream is = urlConn.getInputStream();

					// 分块读取数据
					byte[] bs = new byte[4096];
					int len = -1;
					// Each read asks for at most the space left, so i never passes test.length;
					// e.g. a 10,000-byte file arrives as 4096, 4096 and 1808 bytes, leaving i at
					// 10,000.
					while (i < test.length
							&& (len = is.read(bs, 0, Math.min(bs.length, test.length - i))) > 0)
					{
						// 写入到缓冲区
						System.arraycopy(bs, 0, test, i, len);
						i = i + len;

					}

					// 关闭流
					is.close();

				}
			}

		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return test;
	}

	/**
	 * 保存悬浮窗的布局参数。
	 * 
	 * @param params
	 *            悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams params)
	{
		mParams = params;
	}

	/**
	 * The key action is not checked, so both the down and up events of one press reach the switch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Log.e("test sxj", new StringBuilder("*****************dispatchKeyEvent=")
				.append(event.getKeyCode()).toString());
		switch (event.getKeyCode())
		{
		case KeyEvent.KEYCODE_BACK:
			FloatWindowManager.hideSmallWindow(getContext());
			userStatus = 1;
			break;
		case KeyEvent.KEYCODE_MENU:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			// Example: a centre press 1500 ms after creation does nothing; one at 2500 ms sets
			// status 2 and messages the handler.
			if ((System.currentTimeMillis() - mtime) > 2000)
			{
				userStatus = 2;
				mhandle.sendEmptyMessage(0);

			}
			break;
		}
		// Every key, handled or not, still goes to the normal LinearLayout dispatch.
		return super.dispatchKeyEvent(event);
	};

}
