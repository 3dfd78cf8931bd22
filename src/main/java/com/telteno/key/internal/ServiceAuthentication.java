/*
 * Answers messages from bound clients through a Messenger. A client binds, gets the Messenger's
 * binder from onBind, and sends requests whose replyTo tells the handler where to answer. A list
 * request (what 2) gets a what 2 reply with parallel arrays of services and ids taken from the
 * session's entries. A data request (what 3) carries an id and gets back that entry's username and
 * password. Codes 101 and 102 add and remove the sender in clients, and failed sends are dropped.
 */
package com.telteno.key.internal;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import app.core.EntryComparator;
import app.core.MainActivity;
import app.core.AppSession;

import com.telteno.key.internal.pojo.Entry;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Bound service that answers service list and service data requests from its clients.
 */
public class ServiceAuthentication extends Service {
	/** Keeps track of all current registered clients. */
	ArrayList<Messenger> clients = new ArrayList<Messenger>();
	/** Messenger interface for the service. */
	private Messenger messenger = new Messenger(new IncomingHandler());
	
	/** The client messengers connect to, handles messages sent to this service. */
	final class IncomingHandler extends Handler {
		private ServiceAuthentication service;
		
		/**
		 * Handler() takes the Looper of the thread that constructs this service, so handleMessage
		 * runs on that thread one message at a time.
		 */
		IncomingHandler() {
			super();
			service = ServiceAuthentication.this;
		}
		
		/** Asynchronous call to process messages. */
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			// ArrayList.add does not check for duplicates, so a client that registers twice is
			// listed twice, and one unregister leaves one copy because remove drops only the first
			// equal element.
			case 101: // register client
				service.clients.add(message.replyTo);
				break;
			case 102: // unregister client
				service.clients.remove(message.replyTo);
				break;
			case 2: // service list request
				System.out.println("Got service list request");
				Messenger client = message.replyTo;
				// The reply reuses code 2 with both args 0, so a client tells replies apart by
				// what alone.
				Message slmessage = Message.obtain(null, 2, 0, 0);
				System.out.println("global instance is " + MainActivity.instance);
				// Without the activity instance the reply still carries both keys, as empty
				// arrays, so a client reads the same bundle shape in both branches.
				if (MainActivity.instance == null) {
					Bundle data = new Bundle();
					data.putStringArray("services", new String[0]);
					data.putStringArray("ids", new String[0]);
					slmessage.setData(data);
					try {
						client.send(slmessage);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					ArrayList<Entry> entries = AppSession.getInstance().localRecords.entries;
					// Sorts the session's own list in place, so every other user of
					// localRecords.entries sees the new order too; both arrays are then filled in
					// one pass, so index i names the same entry in each, e.g. services[0] and
					// ids[0] come from the first sorted entry.
					Collections.sort(entries, new EntryComparator());
					String[] services = new String[entries.size()];
					String[] ids = new String[entries.size()];
					int index = 0;
					for (Entry entry : entries) {
						services[index] = entry.getService();
						ids[index] = entry.getId();
						++index;
					}
					Bundle data = new Bundle();
					data.putStringArray("services", services);
					data.putStringArray("ids", ids);
					slmessage.setData(data);
					try {
						client.send(slmessage);
					} catch (RemoteException ex) {
						// not much we can do here
					}
				}
				break;
			case 3: // service data request
				System.out.println("Got service data request");
				Messenger client2 = message.replyTo;
				// The id sent here is one a client got from the ids array of a list reply.
				String id = message.getData().getString("id");
				Message message2 = Message.obtain(null, 3, 0, 0);
				Entry entry = AppSession.getInstance().localRecords.findEntryById(id);
				Bundle data = new Bundle();
				data.putString("username", entry.getUsername());
				data.putString("password", entry.getPassword());
				message2.setData(data);
				try {
					client2.send(message2);
				} catch (Exception ex) {
					// not much we can do here
				}
				break;
			// Any other code goes to Handler's default handling.
			default:
				super.handleMessage(message);
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate() {
		System.out.println("Service created");
	}
	
	/** {@inheritDoc} */
	@Override
	public void onDestroy() {
		System.out.println("Service destroyed");
	}
	
	/** {@inheritDoc} */
	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("Doing the binding thingy");
		// Every bind returns the binder of the one messenger, so all clients talk to the same
		// IncomingHandler.
		return messenger.getBinder();
	}
}
