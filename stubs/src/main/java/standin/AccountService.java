// Stand-in for the account service that answers https://api.mojang.com/users/profiles/minecraft/<name>. The
// stand-in server installs it as the handler of https URLs; it reaches no network.
package standin;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.nio.charset.StandardCharsets;

public class AccountService extends URLStreamHandler implements URLStreamHandlerFactory {
	private static final String PROFILES = "/users/profiles/minecraft/";
	private static boolean installed;

	static synchronized void install() {
		if (!installed) URL.setURLStreamHandlerFactory(new AccountService());
		installed = true;
	}

	@Override
	public URLStreamHandler createURLStreamHandler(String protocol) {
		return protocol.equals("https") ? this : null;
	}

	@Override
	protected URLConnection openConnection(URL url) {
		return new URLConnection(url) {
			@Override
			public void connect() {
			}

			/** A valid account name gets its profile; any other name has none, as the service answers 404. */
			@Override
			public InputStream getInputStream() throws IOException {
				String path = url.getPath();
				if (!url.getHost().equals("api.mojang.com") || !path.startsWith(PROFILES)) throw new IOException("No network: " + url);
				String name = path.substring(PROFILES.length());
				if (!name.matches("\\w{3,16}")) throw new FileNotFoundException(url.toString());
				String id = StandinPlayer.uuidOf(name).toString().replace("-", "");
				return new ByteArrayInputStream(("{\"id\":\"" + id + "\",\"name\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
			}

			@Override
			public Object getContent() throws IOException {
				return getInputStream();
			}
		};
	}
}
