/*
 * Runs a thread that the constructor starts. It loops, accepting connections on the given server
 * socket and giving each one a 30-second read timeout before passing it to HttpResponder. When a
 * client from a different IP than the previous one connects, two stop intents are broadcast with
 * pauses between them, and an empty AppConfig.channel triggers a start-main-activity broadcast.
 * stopListening sets a flag read at the top of each loop; a SocketException or other IOException
 * also ends the loop, and the server socket is then closed.
 */
package com.hpplay.lelink;

import android.content.Context;
import android.content.Intent;

import com.hpplay.happyplay.AppConfig;
import com.youku.util.log.Logger;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * TCP远程接收器，接收连接并交给HttpResponder处理
 * 
 */
public final class TcpRemoteListener extends Thread
{
	private ServerSocket serverSocket;
	private Context context;
	private boolean stopRequested = false;
	/**
	 * Empty means no client has connected yet, so the first connection never triggers the stop
	 * broadcasts.
	 */
	private String lastClientAddress = "";

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            系统运行环境
	 * @param socketTCPRemote
	 *            服务器socket
	 * @param coonectionListener
	 *            未使用
	 */
	public TcpRemoteListener(Context context, ServerSocket socketTCPRemote,
			ConnectionListener coonectionListener)
	{
		serverSocket = socketTCPRemote;
		this.context = context;
		// Fields are assigned before start(), so run() sees them even though the thread starts
		// inside the constructor.
		start();
	}

	/**
	 * 停止轮询接收
	 */
	public final synchronized void stopListening()
	{
		stopRequested = true;
		// The interrupt cuts short the 100 ms sleep; the loop ends when it next checks
		// stopRequested.
		interrupt();
	}

	/**
	 * 轮询接收程序
	 */
	@Override
	public final void run()
	{
		while (!stopRequested)
		{
			try
			{
				try
				{
					// An interrupted sleep is only printed; the loop goes on to accept, and the
					// flag is checked on the next pass.
					sleep(100L);
				} catch (InterruptedException later)
				{
					later.printStackTrace();
				}
				// If the server socket has a timeout set, its expiry lands in the
				// SocketTimeoutException branch and the loop simply retries.
				Socket socket = serverSocket.accept();
				try
				{
					// The 30-second limit applies to reads on this client socket once
					// HttpResponder uses it.
					socket.setSoTimeout(30000);// !!!设定SO_TIMEOUT
				} catch (SocketException e)
				{
					Logger.log("TCPRemoteLinstener", "SocketException");
					// Leaving here also closes the server socket after the loop.
					break;
				}
				String clientIPAddress = socket.getInetAddress().getHostAddress().toString();
				if ((!clientIPAddress.equals(lastClientAddress)) && (!lastClientAddress.equals("")))
				{
					// a different client connected than last time, close the
					// current lelink resource
					context.sendBroadcast(new Intent("com.hpplay.happypaly.stop_for_client"));
					try
					{
						// Together the two pauses block this accept thread for about one second
						// before the new client is handled.
						Thread.sleep(500L);
					} catch (InterruptedException later)
					{
						later.printStackTrace();
					}
					context.sendBroadcast(new Intent("com.hpplay.happypaly.stoptcpsocket"));
					try
					{
						Thread.sleep(500L);
					} catch (InterruptedException later)
					{
						later.printStackTrace();
					}
				}
				Logger.log(
						"TCPRemoteLinstener",
						new StringBuilder("got connection with ").append(clientIPAddress)
								.append(",port ").append(socket.getPort()).toString());

				// channel为空时广播启动主界面
				if (AppConfig.channel.equals(""))
				{
					// The action is the package name with "startmainActivity" appended with no
					// separator, e.g. package a.b gives "a.bstartmainActivity".
					Intent startActivityIntent = new Intent(
							new StringBuilder(context.getPackageName()).append("startmainActivity")
									.toString());
					context.sendBroadcast(startActivityIntent);
				}
				// Updated only after the comparison and broadcasts, so the check above always
				// compares against the previous client.
				lastClientAddress = clientIPAddress;
				// The socket is neither kept nor closed by this thread; HttpResponder receives it.
				new HttpResponder(context, socket);// 交给HttpResponder处理该连接
			} catch (SocketTimeoutException later)
			{
				Logger.log("TCPRemoteLinstener", "Timeout");
				/* Time out, just listen again. */
			} catch (IOException later)
			{
				// Any other I/O error, such as accept on a closed server socket, ends listening
				// for good.
				break;/* exit */
			}
		}
		if (serverSocket != null)
		{
			try
			{
				serverSocket.close();
			} catch (IOException later)
			{
				later.printStackTrace();
			}
		}
		serverSocket = null;
	}
}
