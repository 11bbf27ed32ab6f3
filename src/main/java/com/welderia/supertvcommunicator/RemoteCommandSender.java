/*
 * Sends one command string to the selected TV over a new TCP socket, running as a Runnable so the
 * caller's thread is not blocked. The connect attempt waits at most 2000 ms. On any exception it
 * notifies every connection listener and the originating command on the UI thread. The socket is
 * closed in all cases.
 */
package com.welderia.supertvcommunicator;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

class RemoteCommandSender extends VSSuperTVCommunicator implements Runnable {
	
	private String command;
	private BaseCommand baseCommand;
	
	public RemoteCommandSender(BaseCommand baseCommand, String command) {
		this.command = command;
		this.baseCommand = baseCommand;
	}
	
	@Override
	public void run() {
		
		String ip = selectedTV.getIpAddress();
		int port = ((MB90TV)selectedTV).getPort();
		
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port), 2000);
			// Autoflush is on, so println pushes the line out before the finally block closes the
			// socket.
			PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
			System.out.println("Sending: "+command);
			writer.println(command);
		} catch (Exception e) {
			
			e.printStackTrace();
			
			// Locks the communicator singleton while walking the listener list, and posts each
			// callback separately with code 1.
			synchronized (getInstance()) {
				for (final ConnectionListener connectionListener : connectionListenerList) {
					
					uiThreadHandler.post(new Runnable() {						
						@Override
						public void run() {
							connectionListener.onConnectionProblemOccured(1);
						}
					});
				}
			}
			
			uiThreadHandler.post(new Runnable() {
				
				@Override
				public void run() {
					baseCommand.onFailure(BaseCommand.StatusCode.VS_STATUS_ERROR);
				}
			});
			
		}finally{
			try {
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}	
		}	
	}
}
