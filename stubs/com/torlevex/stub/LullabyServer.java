package com.torlevex.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the maker's download server, which can't be had: a small HTTP server on 127.0.0.1
 * (a free port) that serves the given lullaby file names under {@link #getBaseUrl()} as a short
 * silent WAV it builds, and answers 404 to anything else. Point the download address setting
 * (NetHttpTask.PREF_KEY_DOWNLOAD_URL) at getBaseUrl().
 */
public class LullabyServer {
	private static final String BASE_PATH = "/lullaby/";
	private static final int SAMPLE_RATE = 8000;
	/** Half a second of 8-bit mono silence. */
	private static final int DATA_SIZE = SAMPLE_RATE / 2;

	private final List<String> mFileNames;
	private final byte[] mAudio = buildSilentWav();
	private HttpServer mServer;

	public LullabyServer(String... fileNames) {
		mFileNames = Arrays.asList(fileNames);
	}

	public void start() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String path = exchange.getRequestURI().getPath();
				boolean known = path.startsWith(BASE_PATH) && mFileNames.contains(path.substring(BASE_PATH.length()));
				if (known) {
					exchange.getResponseHeaders().set("Content-Type", "audio/wav");
					exchange.sendResponseHeaders(200, mAudio.length);
					OutputStream out = exchange.getResponseBody();
					out.write(mAudio);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + BASE_PATH;
	}

	private static byte[] buildSilentWav() {
		byte[] wav = new byte[44 + DATA_SIZE];
		putAscii(wav, 0, "RIFF");
		putLE(wav, 4, 36 + DATA_SIZE, 4);
		putAscii(wav, 8, "WAVE");
		putAscii(wav, 12, "fmt ");
		putLE(wav, 16, 16, 4);          // fmt chunk size
		putLE(wav, 20, 1, 2);           // PCM
		putLE(wav, 22, 1, 2);           // mono
		putLE(wav, 24, SAMPLE_RATE, 4);
		putLE(wav, 28, SAMPLE_RATE, 4); // byte rate
		putLE(wav, 32, 1, 2);           // block align
		putLE(wav, 34, 8, 2);           // bits per sample
		putAscii(wav, 36, "data");
		putLE(wav, 40, DATA_SIZE, 4);
		Arrays.fill(wav, 44, wav.length, (byte) 0x80); // 8-bit silence
		return wav;
	}

	private static void putAscii(byte[] b, int off, String s) {
		for (int i = 0; i < s.length(); i++) {
			b[off + i] = (byte) s.charAt(i);
		}
	}

	private static void putLE(byte[] b, int off, int value, int bytes) {
		for (int i = 0; i < bytes; i++) {
			b[off + i] = (byte) (value >> (8 * i));
		}
	}
}
