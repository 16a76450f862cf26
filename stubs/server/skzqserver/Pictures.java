package skzqserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.alibaba.fastjson.JSONObject;

/**
 * Part of the replacement of the app's backend for runs and tests (see {@link Server}): pictures.
 * upload (uploadImage) keeps the uploaded bytes; getImage?IMGADDRESS=... and download/... serve a kept
 * upload, or for an address of the seed data a plain generated placeholder (one solid colour).
 */
public class Pictures {

	static void register(Map<String, Server.Call> routes) {
		routes.put("upload", Pictures::upload);
		routes.put("getImage", req -> serve(req.get("IMGADDRESS")));
		routes.put("download", req -> serve(req.path.substring("download/".length())));
	}

	/**
	 * USERID + one PHOTO: a new avatar address for the user (DATA = the address). IMGADDRESS ("a|b|..") +
	 * PHOTO(s): the k-th file is kept at the k-th address (avatar change, pictures of a post or reply).
	 */
	private static Object upload(Req req) {
		Store store = Server.store();
		List<byte[]> files = req.files();
		if (files.isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		if (!req.get("USERID").isEmpty()) {
			JSONObject user = store.find("users", "userId", req.get("USERID"));
			if (user == null) {
				return Server.code(Server.NO_USER);
			}
			String address = "avatar/" + store.newId(user.getString("userId") + "_") + ".jpg";
			store.putPicture(address, files.get(0));
			user.put("imgAddress", address);
			return Server.ok(address);
		}
		if (req.get("IMGADDRESS").isEmpty()) {
			return Server.code(Server.NO_USER);
		}
		String[] addresses = req.get("IMGADDRESS").split("\\|");
		for (int k = 0; k < addresses.length && k < files.size(); k++) {
			store.putPicture(addresses[k], files.get(k));
		}
		return Server.ok();
	}

	/** The kept upload at the address, a placeholder for a seeded address (also its "_thumb"), or null. */
	private static Object serve(String address) throws IOException {
		Store store = Server.store();
		byte[] bytes = store.picture(address);
		if (bytes != null) {
			return bytes;
		}
		String seed = address.endsWith("_thumb") ? address.substring(0, address.length() - "_thumb".length()) : address;
		if (!store.seeded(seed)) {
			return null;
		}
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = 0x404040 | (seed.hashCode() & 0xBFBFBF);
		for (int x = 0; x < 64; x++) {
			for (int y = 0; y < 64; y++) {
				image.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
