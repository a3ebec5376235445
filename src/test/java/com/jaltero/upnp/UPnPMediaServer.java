/*
 * Hosts a test UPnP MediaServer: start() first runs a JDK HttpServer for the media files, then
 * fills the files and children maps, whose resource URLs point at that server. It then starts
 * jupnp through LoopbackConfiguration and registers one LocalDevice. jupnp's description and
 * control requests arrive on HttpStreamServer, which hands each exchange to jupnp's router. Browse
 * and DestroyObject calls reach the single ContentDirectory, which reads and edits the outer
 * children map under that map's lock. The udn and the stream port live on the instance, so stop()
 * and then start() register the same identity on the same control port.
 */
package com.jaltero.upnp;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.jupnp.DefaultUpnpServiceConfiguration;
import org.jupnp.UpnpService;
import org.jupnp.UpnpServiceImpl;
import org.jupnp.binding.annotations.AnnotationLocalServiceBinder;
import org.jupnp.binding.annotations.UpnpAction;
import org.jupnp.binding.annotations.UpnpInputArgument;
import org.jupnp.model.DefaultServiceManager;
import org.jupnp.model.message.Connection;
import org.jupnp.model.meta.DeviceDetails;
import org.jupnp.model.meta.DeviceIdentity;
import org.jupnp.model.meta.Icon;
import org.jupnp.model.meta.LocalDevice;
import org.jupnp.model.meta.LocalService;
import org.jupnp.model.types.UDADeviceType;
import org.jupnp.model.types.UDN;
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
import org.jupnp.support.model.container.Container;
import org.jupnp.support.model.container.StorageFolder;
import org.jupnp.support.model.item.Item;
import org.jupnp.support.model.item.MusicTrack;
import org.jupnp.support.model.item.VideoItem;
import org.jupnp.transport.Router;
import org.jupnp.transport.impl.HttpExchangeUpnpStream;
import org.jupnp.transport.impl.NetworkAddressFactoryImpl;
import org.jupnp.transport.impl.jetty.JettyStreamClientImpl;
import org.jupnp.transport.impl.jetty.StreamClientConfigurationImpl;
import org.jupnp.transport.spi.InitializationException;
import org.jupnp.transport.spi.NetworkAddressFactory;
import org.jupnp.transport.spi.StreamClient;
import org.jupnp.transport.spi.StreamServer;
import org.jupnp.transport.spi.StreamServerConfiguration;

/**
 * A UPnP MediaServer that a test hosts in-process with jupnp on the loopback address ADDRESS, with
 * an icon and a ContentDirectory:1 (Browse of a container's children, DestroyObject). The items'
 * files and cover art are served over HTTP on the same address:
 *
 * <pre>
 * 0 (root)
 *   1 Music:  11 Song One (song1.mp3, 1000 bytes, cover art cover1.png)
 *             12 Song Two (song2.mp3, 2000 bytes, the same cover art)
 *   2 Videos: 21 Clip (clip.mp4, 3000 bytes)
 * </pre>
 *
 * A test gives the device this Wi-Fi address first, so that the app's control point looks here.
 * Started again after a stop, it comes back as the same device at the same address.
 */
public class UPnPMediaServer {
	/**
	 * Both HTTP servers bind to it, and the network address factory accepts no other address, so
	 * nothing is reachable off the loopback interface.
	 */
	public static final String ADDRESS = "127.0.0.1";

	/**
	 * Becomes the device's friendly name in DeviceDetails.
	 */
	public final String name;
	/** The ids that DestroyObject removed, in order. */
	public final List<String> destroyed = Collections.synchronizedList(new ArrayList<String>());
	/** The children of each container, by the container's id. */
	final Map<String, List<DIDLObject>> children = new HashMap<String, List<DIDLObject>>();
	/**
	 * Keyed by the request path without its leading slash, for example "song1.mp3"; it gives both
	 * the bytes served and the size written into each Res.
	 */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/**
	 * Made once per instance, so a restart registers the same device identity.
	 */
	private final UDN udn = new UDN(UUID.randomUUID());
	/** The port of the device's descriptions and control, kept for a restart. */
	private int streamPort;
	private HttpServer http;
	private UpnpService upnp;

	public UPnPMediaServer(String name) {
		this.name = name;
	}

	/** The URL of a file this server serves. */
	public String url(String file) {
		return "http://" + ADDRESS + ":" + http.getAddress().getPort() + "/" + file;
	}

	/**
	 * Order matters: the media server must be running before any URL is built, and each file must
	 * be in files before res() reads its length.
	 */
	public UPnPMediaServer start() throws Exception {
		http = HttpServer.create(new InetSocketAddress(ADDRESS, 0), 0);
		http.createContext("/", exchange -> {
			// Strips the leading "/" so "/clip.mp4" looks up "clip.mp4"; an unknown path gives a
			// null body.
			byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
			// A length of -1 tells HttpServer that no body follows, which is used for the 404.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		http.start();

		files.put("song1.mp3", new byte[1000]);
		files.put("song2.mp3", new byte[2000]);
		files.put("clip.mp4", new byte[3000]);
		// Cover art shared by both songs; png(64) renders a 64×64 image.
		files.put("cover1.png", png(64));
		MusicTrack song1 = new MusicTrack("11", "1", "Song One", "Artist", "Album", "Artist", res("song1.mp3", "audio/mpeg"));
		song1.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(url("cover1.png"))));
		// The folder child counts of 2 and 1 match the sizes of the "1" and "2" lists put below.
		children.put("0", new ArrayList<DIDLObject>(Arrays.asList(new StorageFolder("1", "0", "Music", null, 2, null),
				new StorageFolder("2", "0", "Videos", null, 1, null))));
		MusicTrack song2 = new MusicTrack("12", "1", "Song Two", "Artist", "Album", "Artist", res("song2.mp3", "audio/mpeg"));
		song2.addProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(URI.create(url("cover1.png"))));
		children.put("1", new ArrayList<DIDLObject>(Arrays.asList(song1, song2)));
		children.put("2", new ArrayList<DIDLObject>(Arrays.asList(new VideoItem("21", "2", "Clip", null, res("clip.mp4", "video/mp4")))));

		// ContentDirectory is an inner class over this server's maps, so the manager below hands
		// jupnp this one instance instead of letting jupnp create its own.
		final ContentDirectory directory = new ContentDirectory();
		LocalService<ContentDirectory> service = new AnnotationLocalServiceBinder().read(ContentDirectory.class);
		service.setManager(new DefaultServiceManager<ContentDirectory>(service, ContentDirectory.class) {
			@Override
			protected ContentDirectory createServiceInstance() {
				return directory;
			}
		});
		upnp = new UpnpServiceImpl(new LoopbackConfiguration());
		upnp.startup();
		// The 48×48, 24-bit PNG icon is served by jupnp under the relative path icon.png.
		upnp.getRegistry().addDevice(new LocalDevice(new DeviceIdentity(udn),
				new UDADeviceType("MediaServer", 1), new DeviceDetails(name),
				new Icon("image/png", 48, 48, 24, "icon.png", png(48)), service));
		return this;
	}

	/** Says goodbye on the network and stops serving; a second call does nothing. */
	public void stop() {
		// After a stop, upnp is null, which makes a repeated stop() return at once.
		if (upnp == null)
			return;
		upnp.shutdown();
		upnp = null;
		// stop(0) closes the media server without waiting for open exchanges.
		http.stop(0);
	}

	private Res res(String file, String mime) {
		// For example song1.mp3 gives protocol "http-get:*:audio/mpeg:*", size 1000 and its URL.
		return new Res(new ProtocolInfo("http-get:*:" + mime + ":*"), (long) files.get(file).length, url(file));
	}

	/** A plain square PNG image. */
	public static byte[] png(int size) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A new BufferedImage starts with every pixel zero, so the PNG is a black square of the
		// given size.
		ImageIO.write(new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}

	/** The ContentDirectory over the children map. */
	public class ContentDirectory extends AbstractContentDirectoryService {
		/**
		 * Returns every child of objectId whatever flag, filter, range or sort is asked, so the
		 * returned and total counts are equal.
		 */
		@Override
		public BrowseResult browse(String objectId, BrowseFlag flag, String filter, long first, long max,
				SortCriterion[] orderBy) throws ContentDirectoryException {
			DIDLContent content = new DIDLContent();
			// Same lock as destroyObject, which can change the lists from a jupnp control thread.
			synchronized (children) {
				// Only containers have entries, so browsing an item id such as "11" also gives
				// NO_SUCH_OBJECT.
				if (!children.containsKey(objectId))
					throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
				for (DIDLObject o : children.get(objectId)) {
					if (o instanceof Container)
						content.addContainer((Container) o);
					else
						content.addItem((Item) o);
				}
			}
			try {
				long count = content.getCount();
				return new BrowseResult(new DIDLParser().generate(content), count, count);
			} catch (Exception e) {
				// DIDLParser.generate declares Exception; it is reported to the control point as
				// CANNOT_PROCESS.
				throw new ContentDirectoryException(ContentDirectoryErrorCode.CANNOT_PROCESS, e.toString());
			}
		}

		@UpnpAction
		public void destroyObject(@UpnpInputArgument(name = "ObjectID") String objectId)
				throws ContentDirectoryException {
			synchronized (children) {
				// Searches every container's list; returning right after the removal keeps the
				// loops from iterating a list that has just changed.
				for (List<DIDLObject> list : children.values())
					for (DIDLObject o : list)
						if (o.getId().equals(objectId)) {
							list.remove(o);
							// Drops the destroyed object's own child list when it is a container:
							// destroying "1" removes it from "0", and a later Browse of "1" fails.
							children.remove(objectId);
							destroyed.add(objectId);
							return;
						}
			}
			// Reached only when no list holds objectId, including a repeated destroy of the same
			// id.
			throw new ContentDirectoryException(ContentDirectoryErrorCode.NO_SUCH_OBJECT);
		}
	}

	/** jupnp on ADDRESS alone, its HTTP served by the JDK's server. */
	class LoopbackConfiguration extends DefaultUpnpServiceConfiguration {
		LoopbackConfiguration() {
			super(0, 0, false);
		}

		@Override
		public StreamClient createStreamClient() {
			// Outgoing HTTP from jupnp uses the Jetty client on jupnp's sync protocol executor.
			return new JettyStreamClientImpl(new StreamClientConfigurationImpl(getSyncProtocolExecutorService()));
		}

		@Override
		public StreamServer createStreamServer(NetworkAddressFactory factory) {
			// The factory is not used; the server binds to whatever address jupnp passes to init.
			return new HttpStreamServer();
		}

		@Override
		protected NetworkAddressFactory createNetworkAddressFactory(int streamPort, int responsePort) {
			return new NetworkAddressFactoryImpl(streamPort, responsePort) {
				@Override
				protected boolean isUsableNetworkInterface(NetworkInterface iface) throws Exception {
					// Only loopback interfaces are considered, so jupnp neither listens nor
					// announces on real networks.
					return iface.isLoopback();
				}

				@Override
				protected boolean isUsableAddress(NetworkInterface iface, InetAddress address) {
					return address.getHostAddress().equals(ADDRESS);
				}
			};
		}
	}

	/**
	 * Serves jupnp's description and control HTTP on the JDK server and records its port in the
	 * outer streamPort.
	 */
	class HttpStreamServer implements StreamServer<StreamServerConfiguration> {
		private HttpServer server;

		@Override
		public void init(InetAddress address, Router router) throws InitializationException {
			try {
				// On the first start streamPort is 0, so the OS picks a port, say 41234. It is
				// saved below, and a restart binds 41234 again, so the device's URLs stay the
				// same.
				server = HttpServer.create(new InetSocketAddress(address, streamPort), 0);
				streamPort = server.getAddress().getPort();
			} catch (IOException e) {
				throw new InitializationException(e.toString(), e);
			}
			// Every path goes to jupnp's router, wrapped in a stream that reads and answers the
			// JDK exchange.
			server.createContext("/", exchange -> router.received(
					new HttpExchangeUpnpStream(router.getProtocolFactory(), exchange) {
						@Override
						protected Connection createConnection() {
							// jupnp asks this connection for the peer and local addresses of the
							// request.
							return new ExchangeConnection(exchange);
						}
					}));
		}

		@Override
		public int getPort() {
			// The port actually bound, which can differ from the configuration's 0.
			return server.getAddress().getPort();
		}

		@Override
		public void run() {
			// HttpServer.start() returns at once because the server runs on its own thread.
			server.start();
		}

		@Override
		public void stop() {
			server.stop(0);
		}

		@Override
		public StreamServerConfiguration getConfiguration() {
			// Reports 0 as the listen port; the port in use is what getPort() reads from the bound
			// server.
			return () -> 0;
		}
	}

	/**
	 * Gives jupnp the addresses of one HttpExchange.
	 */
	static class ExchangeConnection implements Connection {
		private final HttpExchange exchange;

		ExchangeConnection(HttpExchange exchange) {
			this.exchange = exchange;
		}

		@Override
		public boolean isOpen() {
			// Reports the connection as open for the whole exchange.
			return true;
		}

		@Override
		public InetAddress getRemoteAddress() {
			return exchange.getRemoteAddress().getAddress();
		}

		@Override
		public InetAddress getLocalAddress() {
			return exchange.getLocalAddress().getAddress();
		}
	}
}
