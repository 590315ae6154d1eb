package com.melridex.mbsmap;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FloorParser {
	ArrayList floors = null;
	ArrayList images = null;
	String baseUrl = null;

	public ArrayList getFloors() {
		return floors;
	}

	public void addFloor(FloorInfo fl) {
		if (fl != null) {
			if (floors == null) {
				floors = new ArrayList();
			}
			floors.add(fl);
		}
	}

	/**
	 * Replaces floors with a new list of the <floor> elements of doc; a list handed out earlier
	 * stays as it is. It returns false for a null doc or on any exception, and then floors may be
	 * partly filled. With ex, it also reads baseUrl and image slots.
	 */
	protected boolean parseDocument(Document doc, boolean ex) {

		if (doc == null)
			return false;

		floors = new ArrayList();

		try {
			Element e = doc.getDocumentElement();
			if (e == null)
				return false;

			if (ex) {
				baseUrl = e.getAttribute(NetUtil.decryptParam("YmFzZXVybA"));
				if (images != null)
					images.clear();
				else
					images = new ArrayList();
			}

			NodeList fn = e.getElementsByTagName("floor");

			for (int i = 0; i < fn.getLength(); ++i) {
				Element fe = (Element) fn.item(i);

				FloorInfo fl = new FloorInfo();
				fl.floorId = fe.getAttribute("id");
				fl.floorName = fe.getAttribute("nm");
				fl.floorBrief = fe.getAttribute("brief");

				String zoom = fe.getAttribute("zoom");
				if (zoom != null && !zoom.equals("")) {
					// zoom needs two comma-separated values, such as "10,18". A single value
					// throws, and the whole parse returns false.
					String[] zs = zoom.split(",");
					fl.minZoom = zs[0];
					fl.maxZoom = zs[1];
				}

				fl.defaultZoom = fe.getAttribute("zoom-org");
				fl.width = fe.getAttribute("x");
				fl.height = fe.getAttribute("y");
				fl.cx = fe.getAttribute("cx");
				fl.cy = fe.getAttribute("cy");

				String nar = fe.getAttribute("nar");
				if (nar != null && !nar.equals(""))
					fl.nar = Float.valueOf(nar);

				addFloor(fl);

				if (ex) {
					NodeList images = fe.getElementsByTagName("img");

					if (images != null) {

						// Each floor adds at most four urls, padded with null to four, so floor
						// n's images sit at indices 4n to 4n+3.
						int imageCount = images.getLength();

						if (imageCount > 4) {
							imageCount = 4;
						}

						for (int j = 0; j < imageCount; ++j) {
							Element ie = (Element) images.item(j);
							String imgUrl = ie.getAttribute("url");

							if (imgUrl != null) {
								this.images.add(imgUrl);
							}
						}

						if (imageCount < 4) {
							for (int j = 0; j < 4 - imageCount; ++j) {
								this.images.add(null);
							}
						}
					}

				}
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}
}
