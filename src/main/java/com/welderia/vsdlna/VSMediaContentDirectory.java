/*
 * Answers UPnP ContentDirectory search and browse requests from video, audio and image lists
 * loaded out of VSMediaDataSource. setContext must run first, because it creates the data source
 * that refreshData uses. search reloads the lists on every call and returns every item of the
 * requested class. browse fills the three child containers of a root container once, on its first
 * call, and then pages items by object id: "0" for the root, and "9999", "8888" and "7777" for
 * videos, music and photos.
 */
package com.welderia.vsdlna;

import android.content.Context;
import android.util.Log;

import com.welderia.container.Content;
import com.welderia.container.MediaStoreContent;
import com.welderia.container.MusicContainer;
import com.welderia.container.PhotosContainer;
import com.welderia.container.RootContainer;
import com.welderia.container.VideosContainer;
import com.welderia.entity.VSMediaItem;

import java.util.ArrayList;
import java.util.List;

import org.jupnp.support.contentdirectory.AbstractContentDirectoryService;
import org.jupnp.support.contentdirectory.ContentDirectoryErrorCode;
import org.jupnp.support.contentdirectory.ContentDirectoryException;
import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.BrowseResult;
import org.jupnp.support.model.DIDLContent;
import org.jupnp.support.model.DIDLObject;
import org.jupnp.support.model.ProtocolInfo;
import org.jupnp.support.model.Res;
import org.jupnp.support.model.SortCriterion;
import org.jupnp.support.model.item.Item;
import org.jupnp.util.MimeType;

public class VSMediaContentDirectory extends AbstractContentDirectoryService {

	protected Content content;
	protected MediaStoreContent mContent;
	private VSMediaDataSource mediaDS;
	/**
	 * These are replaced on each refreshData call. search reads them fresh each time, while browse
	 * reads them only once, when it fills the containers.
	 */
	private List<VSMediaItem> videos;
	private List<VSMediaItem> audios;
	private List<VSMediaItem> images;
	private Context ctx;
	private int totalMediaItems = 0;
	private Item item;
	private MimeType mimeType;

	/**
	 * browse hands out these same container objects every time, so items added during the first
	 * browse stay in them for later calls.
	 */
	RootContainer rootContainer = new RootContainer();
	VideosContainer videosContainer = rootContainer.getVideosContainer();
	MusicContainer musicContainer = rootContainer.getMusicContainer();
	PhotosContainer photosContainer = rootContainer.getPhotosContainer();
	/**
	 * Stays true until the first browse has filled the containers. It is read and cleared only
	 * while holding this object's lock.
	 */
	boolean first = true;

	@Override
	public BrowseResult search(String containerId, String searchCriteria,
			String filter, long firstResult, long maxResults,
			SortCriterion[] orderBy) throws ContentDirectoryException {
		System.out
				.println("################## Search called  ##################");
		refreshData();
		// For criteria such as upnp:class derivedfrom "object.item.audioItem", splitting on quotes
		// leaves the class name in s[1]. Criteria with no quote become a two-element copy, so s[1]
		// always exists.
		String[] s = searchCriteria.split("\"");
		if (s.length < 2)
			s = new String[] { searchCriteria, searchCriteria };
		System.out.println("search criteria == " + s[1]);
		DIDLContent result = new DIDLContent();

		// A playlist container search also gets the audio items.
		if (s[1].equalsIgnoreCase("object.item.audioItem")
				|| s[1].equalsIgnoreCase("object.container.playlistContainer")) {
			for (VSMediaItem i : audios) {
				{
					mimeType = new MimeType("audio", "mp3");
					// Search results give "0" as each item's parent, while browse items are
					// parented to their container ids.
					item = new Item(Long.toString(i.getId()), "0", i.getTitle(), "creator",
							new DIDLObject.Class("object.item.audioItem"),
							Integer.toString((int) i.getId()));
					// Res arguments are MIME type, size, duration, bitrate and URI. Size and
					// bitrate are the same fixed numbers for every audio item.
					item.addResource(new Res(mimeType, (long) 123456,
							i.getDuration(), (long) 8192, i.getURI()));
					result.addItem(item);
				}
			}
		} else if (s[1].equalsIgnoreCase("object.item.videoItem")) {
			for (VSMediaItem i : videos) {
				{
					mimeType = new MimeType("video", "mp4");
					item = new Item(Long.toString(i.getId()), "0", i.getTitle(), "creator",
							new DIDLObject.Class("object.item.videoItem"),
							Integer.toString((int) i.getId()));
					// Long.parseLong runs outside the try below, so a size string that is not a
					// number leaves search as a NumberFormatException.
					item.addResource(new Res(mimeType, Long.parseLong(i
							.getSize()), i.getDuration(), (long) 8192, i
							.getURI()));
					result.addItem(item);
				}
			}
		} else if (s[1].equalsIgnoreCase("object.item.imageItem")) {
			for (VSMediaItem i : images) {
				{
					mimeType = new MimeType("image", "jpg");
					item = new Item(Long.toString(i.getId()), "0", i.getTitle(), "creator",
							new DIDLObject.Class("object.item.imageItem"),
							Integer.toString((int) i.getId()));
					Res r = null;
					// Images carry no duration.
					r = new Res(mimeType, (long) 123456, null, (long) 8192,
							i.getURI());
					item.addResource(r);
					result.addItem(item);
				}
			}
		}

		try {
			// Both counts are the full result size, because search ignores firstResult and
			// maxResults. A failure while generating the DIDL returns null.
			totalMediaItems = result.getItems().size();
			DIDLParser parser = new DIDLParser();
			return new BrowseResult(parser.generate(result), totalMediaItems,
					totalMediaItems);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Each item's parent id matches the browse id of its container, and each child count is the
	 * number of items added. Calling this again would append every item a second time.
	 */
	private void initializeAllContainers() {
		Log.i("CD", "Videos Container initializing ...");
		int v_i = 0;
		for (VSMediaItem i : videos) {
			{
				Log.i("CD", "videos -> " + i.getTitle());
				Item item = new Item(Long.toString(i.getId()), "9999",
						i.getTitle(), "creator", new DIDLObject.Class(
								"object.item.videoItem"),
						Integer.toString((int) i.getId()));
				Res r = new Res();
				// Every video gets this same MP4 DLNA profile whatever the actual file is.
				r.setProtocolInfo(new ProtocolInfo(
						"http-get:*:video/mp4:DLNA.ORG_PN=AVC_MP4_BL_CIF15_AAC_520;DLNA.ORG_OP=01;DLNA.ORG_CI=0"));
				r.setValue(i.getURI());
				Log.i("CD", "Video URL--> " + i.getURI());
				r.setDuration(i.getDuration());
				item.addResource(r);
				v_i++;
				videosContainer.addItem(item);

			}
		}

		videosContainer.setChildCount(v_i);

		int m_i = 0;
		for (VSMediaItem i : audios) {
			{
				Item item = new Item(Long.toString(i.getId()), "8888",
						i.getTitle(), "creator", new DIDLObject.Class(
								"object.item.audioItem.musicTrack"),
						Integer.toString((int) i.getId()));
				Res r = new Res();
				r.setProtocolInfo(new ProtocolInfo(new MimeType("audio", "mpeg")));
				r.setValue(i.getURI());
				Log.i("CD", "music URl  -> " + i.getURI());
				r.setDuration(i.getDuration());
				item.addResource(r);
				m_i++;
				musicContainer.addItem(item);
			}
		}

		musicContainer.setChildCount(m_i);
		int p_i = 0;
		for (VSMediaItem i : images) {
			{
				Item item = new Item(Long.toString(i.getId()), "7777",
						i.getTitle(), "creator", new DIDLObject.Class(
								"object.item.imageItem"),
						Integer.toString((int) i.getId()));
				Res r = new Res();
				r.setProtocolInfo(new ProtocolInfo(new MimeType("image", "jpeg")));
				r.setValue(i.getURI());
				Log.i("CD", "image URl  -> " + i.getURI());
				item.addResource(r);
				p_i++;
				photosContainer.addItem(item);
			}
		}

		photosContainer.setChildCount(p_i);

	}

	@Override
	public BrowseResult browse(String objectID, BrowseFlag browseFlag,
			String filter, long firstResult, long maxResults,
			SortCriterion[] orderby) throws ContentDirectoryException {

		// The lock stops two concurrent first browses from both filling the containers.
		synchronized (this) {
			if (first) {
				initializeAllContainers();
				first = false;
			}
		}

		Log.i("CD",
				"################## Browse #####################");
		Log.i("CD", "with object id -> " + objectID);
		Log.i("CD", browseFlag.toString());
		Log.i("CD", browseFlag.name());
		Log.i("CD", "arg -> firstResult->" + firstResult);
		Log.i("CD", "arg--> maxResult-> " + maxResults);

		int totalItems = 0;
		int selectedCount = 0;
		Log.i("CD", "####################");
		try {
			DIDLContent didl = new DIDLContent();
			if (objectID.equals("0")) {
				Log.i("CD", "ROOT browse");
				didl.addContainer(videosContainer);
				didl.addContainer(musicContainer);
				didl.addContainer(photosContainer);
				selectedCount = 3;
				totalItems = 3;

			} else if (objectID.equals("9999")) {
				totalItems = videosContainer.getItems().size();
				Log.i("CD", "VIDEOS browse");
				// The cast relies on the container keeping its items in an ArrayList.
				ArrayList<Item> items = (ArrayList<Item>) videosContainer
						.getItems();

				// A maxResults of zero means all items. Example: with 5 videos, firstResult 2 and
				// maxResults 0, maxResults becomes 5 and k runs from 2 to 6. The size check keeps
				// k = 2, 3 and 4, giving selectedCount 3 and totalItems 5.
				if (maxResults == 0)
					maxResults = totalItems;

				// The size check stops a window that runs past the end from reading out of range.
				// A firstResult past the end returns no items.
				for (int k = (int) firstResult; k < firstResult + maxResults; k++) {
					if (k < items.size()) {
						Log.i("CD", "video -> " + items.get(k).getTitle());

						didl.addItem(items.get(k));
						selectedCount++;
					}
				}

			} else if (objectID.equals("8888")) {

				totalItems = musicContainer.getItems().size();
				Log.i("CD", "music browse");
				ArrayList<Item> items = (ArrayList<Item>) musicContainer
						.getItems();

				if (maxResults == 0)
					maxResults = totalItems;

				for (int i = (int) firstResult; i < firstResult + maxResults; i++) {
					if (i < items.size()) {
						Log.i("CD", "music -> " + items.get(i).getTitle());
						didl.addItem(items.get(i));
						selectedCount++;
					}
				}
			}

			else if (objectID.equals("7777")) {
				totalItems = photosContainer.getItems().size();
				Log.i("CD", "photos browse");

				ArrayList<Item> items = (ArrayList<Item>) photosContainer
						.getItems();

				if (maxResults == 0)
					maxResults = totalItems;

				for (int i = (int) firstResult; i < firstResult + maxResults; i++) {
					if (i < items.size()) {
						Log.i("CD", "photo -> " + items.get(i).getTitle());
						didl.addItem(items.get(i));
						selectedCount++;
					}
				}
			}

			// An object id that matches none of the four gives an empty DIDL with both counts
			// zero.
			Log.i("cd", "Browsing result count: " + selectedCount
					+ " and total matches: " + totalItems);

			DIDLParser parser = new DIDLParser();
			Log.i("cd", parser.generate(didl));
			// BrowseResult takes the DIDL XML, the number returned and the total matches.
			return (new BrowseResult((new DIDLParser().generate(didl)),
					(int) selectedCount, totalItems));
		} catch (Exception ex) {
			ex.printStackTrace(System.err);
			throw new ContentDirectoryException(
					ContentDirectoryErrorCode.CANNOT_PROCESS, ex.toString());
		}

	}

	public VSMediaContentDirectory() {

	}

	private Content getContent() {
		return mContent;
	}

	/**
	 * This also does the first load, so browse has lists to fill its containers from.
	 */
	public void setContext(Context context) {
		ctx = context;
		mediaDS = new VSMediaDataSource(context);
		refreshData();
	}

	/**
	 * The data source is opened and closed around each reload, and the lists hold whatever the
	 * table contained at that moment.
	 */
	private void refreshData() {
		System.out.println("Content Directory refresh init()");
		mediaDS.open();
		mediaDS.refreshDataSource();
		videos = mediaDS.getAllVideos();
		images = mediaDS.getAllImages();
		audios = mediaDS.getAllAudios();
		mediaDS.close();
	}

}
