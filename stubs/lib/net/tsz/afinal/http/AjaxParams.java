package net.tsz.afinal.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for afinal's AjaxParams (the library is served by no registry): the form fields of a POST made
 * by {@link net.tsz.afinal.FinalHttp}. It leaves out null keys and null values. With no stream put, the
 * body is application/x-www-form-urlencoded in UTF-8; once a stream is put it is multipart/form-data, each
 * stream a file part named by its key. It does not take File values, file names or content types of its
 * own.
 */
public class AjaxParams {

	private static final String ENCODING = "UTF-8";

	private final Map<String, String> urlParams = new LinkedHashMap<String, String>();
	private final Map<String, InputStream> streamParams = new LinkedHashMap<String, InputStream>();
	private final String boundary = "AjaxParams" + Long.toHexString(System.nanoTime());

	public AjaxParams() {
	}

	public void put(String key, String value) {
		if (key != null && value != null) {
			urlParams.put(key, value);
		}
	}

	public void put(String key, InputStream stream) {
		if (key != null && stream != null) {
			streamParams.put(key, stream);
		}
	}

	/** The Content-Type of the body that {@link #writeTo(OutputStream)} writes (used by FinalHttp). */
	public String getContentType() {
		if (streamParams.isEmpty()) {
			return "application/x-www-form-urlencoded; charset=" + ENCODING;
		}
		return "multipart/form-data; boundary=" + boundary;
	}

	/** Writes the request body (used by FinalHttp); the streams put are read to their end and closed. */
	public void writeTo(OutputStream out) throws IOException {
		if (streamParams.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, String> e : urlParams.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), ENCODING)).append('=')
						.append(URLEncoder.encode(e.getValue(), ENCODING));
			}
			out.write(sb.toString().getBytes(ENCODING));
			return;
		}
		for (Map.Entry<String, String> e : urlParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\nContent-Type: text/plain; charset=" + ENCODING + "\r\n\r\n").getBytes(ENCODING));
			out.write(e.getValue().getBytes(ENCODING));
			out.write("\r\n".getBytes(ENCODING));
		}
		for (Map.Entry<String, InputStream> e : streamParams.entrySet()) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getKey() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
					.getBytes(ENCODING));
			InputStream in = e.getValue();
			try {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes(ENCODING));
		}
		out.write(("--" + boundary + "--\r\n").getBytes(ENCODING));
	}
}
