/*
 * Receives the load events for one ConfigManager and writes back into its package-visible fields.
 * Every terminal event clears owner.busy. A loaded Document is parsed into owner.store, and the
 * owner's listeners then hear onDataLoaded on success or onDataError on failure.
 */
package com.melridex.mbsmap;

import java.io.InputStream;
import java.util.ArrayList;

import org.w3c.dom.Document;

public class ConfigCallback implements MapDataLoader {

	final ConfigManager owner;
	public ConfigCallback(ConfigManager owner) {
		this.owner = owner;
	}
	
	@Override
	public void onStreamLoaded(InputStream stream, String filePath) {
		
	}

	@Override
	public void onLoadFinished(String requestKey) {
		owner.busy = false;
	}

	@Override
	public void onLoadFailed(String errorMessage, ErrorCode errorCode) {
		owner.busy = false;
		if (owner.listeners != null && owner.listeners.size() > 0) {
			for(StatusListener listener: (ArrayList<StatusListener>) owner.listeners) {
				listener.onDataError(errorMessage);
			}
		}
	}

	@Override
	public void onUrlResult(String filePath, String requestKey) {
		owner.busy = false;
	}

	@Override
	public void onDocumentLoaded(Document doc, String requestKey) {
		owner.busy = false;
		// A null document clears busy but notifies no listener at all.
		if (doc == null) {
			return;
		}
			
		// The parser is created on the first successful load and reused for later ones.
		if (owner.store == null) {
			owner.store = new MallDataParser();
		}
		boolean success = owner.store.parseCityXml(doc, requestKey);
		// A parse failure goes through onLoadFailed, so listeners get onDataError with the request
		// key as the message instead of onDataLoaded.
		if (!success) {
			onLoadFailed(requestKey, ErrorCode.Error_ParseMallDom_Failed);
			return;
		}
		
		if (owner.listeners != null && owner.listeners.size() > 0) {
			for(int i=0; i< owner.listeners.size(); i++) {
				((StatusListener) owner.listeners.get(i)).onDataLoaded(requestKey);
			}
		}
	}

	
}
