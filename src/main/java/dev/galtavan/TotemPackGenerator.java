/*
 * Builds a generated resource pack in the config directory that overrides the totem item texture
 * and use sound from user-chosen files. generate first deletes the previous pack contents, then
 * each enabled step writes its files, and pack.mcmeta is written only if at least one step
 * succeeded. Images are decoded into a list of frames plus a parallel list of per-frame tick
 * durations (DecodedImage). For GIFs, frames are composited onto a shared canvas and may be merged
 * by an FPS limit. All frames are then scaled to a square texture and stacked into one vertical
 * PNG strip with an optional .mcmeta.
 */
package dev.galtavan;

import com.google.gson.stream.JsonWriter;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.stream.ImageInputStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_155;
import net.minecraft.class_3264;

import org.slf4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

@Environment(EnvType.CLIENT)
public final class TotemPackGenerator {
	private static final String TOTEM_TEXTURE = "assets/minecraft/textures/item/totem_of_undying.png";
	private static final String TOTEM_SOUND = "assets/minecraft/sounds/item/totem/use_totem.ogg";

	private TotemPackGenerator() {
	}

	/**
	 * Runs the full decode, not just a header check, so a file with a supported extension that
	 * decodes to zero frames or throws while decoding is reported as unloadable.
	 */
	public static boolean canLoadImage(Path imagePath, GaltaVanConfig config, Logger logger) {
		if (!GaltaVanConfig.isSupportedImagePath(imagePath) || !Files.isRegularFile(imagePath)) {
			return false;
		}

		try {
			return !readImage(imagePath, config, logger).frames().isEmpty();
		} catch (IOException | RuntimeException e) {
			logger.warn("Could not read selected Custom Totem image {}", imagePath, e);
			return false;
		}
	}

	/**
	 * Only the first 64 KiB are inspected: the file must begin with the Ogg page marker "OggS" and
	 * contain "vorbis" somewhere in that window.
	 */
	public static boolean canLoadSound(Path soundPath, Logger logger) {
		if (!GaltaVanConfig.isSupportedSoundPath(soundPath) || !Files.isRegularFile(soundPath)) {
			return false;
		}

		try (InputStream input = Files.newInputStream(soundPath)) {
			byte[] header = input.readNBytes(65536);
			return startsWith(header, "OggS") && contains(header, "vorbis");
		} catch (IOException e) {
			logger.warn("Could not read selected Custom Totem sound {}", soundPath, e);
			return false;
		}
	}

	/**
	 * Any exception escaping the steps, including a failed pack.mcmeta write, reports neither
	 * resource as generated even if its files were already written.
	 */
	public static GenerationResult generate(GaltaVanConfig config, Logger logger) {
		Path packRoot = GaltaVanConfig.configDir().resolve("generated_pack");
		boolean imageGenerated = false;
		boolean soundGenerated = false;

		try {
			// Clearing first ensures a resource whose option was turned off, or whose source now
			// fails, leaves no stale override behind.
			clearGeneratedPack(packRoot);

			if (config.enabled) {
				imageGenerated = generateImage(packRoot, config, logger);
			}

			if (config.customSoundEnabled) {
				soundGenerated = generateSound(packRoot, config, logger);
			}

			if (imageGenerated || soundGenerated) {
				// The root may not exist yet if both steps failed or were skipped, but metadata is
				// written only when something was produced.
				Files.createDirectories(packRoot);
				writePackMetadata(packRoot);
			}
		} catch (Exception e) {
			logger.warn("Failed to generate Custom Totem resources", e);
			return new GenerationResult(false, false);
		}

		return new GenerationResult(imageGenerated, soundGenerated);
	}

	private static boolean generateImage(Path packRoot, GaltaVanConfig config, Logger logger) {
		Path imagePath = config.imagePath();

		try {
			if (Files.notExists(imagePath)) {
				logger.info("Custom Totem image not found: {}", imagePath);
				return false;
			}

			DecodedImage image = readImage(imagePath, config, logger);
			if (image.frames().isEmpty()) {
				logger.warn("Custom Totem image has no readable frames: {}", imagePath);
				return false;
			}

			writeTexture(packRoot, image, config);
			logger.info("Generated Custom Totem texture from {} with {} frame(s)", imagePath, image.frames().size());
			return true;
		} catch (Exception e) {
			logger.warn("Failed to generate Custom Totem texture from {}", imagePath, e);
			return false;
		}
	}

	/**
	 * Reuses the header check, so a non-Vorbis file is rejected before anything is copied into the
	 * pack.
	 */
	private static boolean generateSound(Path packRoot, GaltaVanConfig config, Logger logger) {
		Path soundPath = config.soundPath();
		if (!canLoadSound(soundPath, logger)) {
			logger.warn("Custom Totem sound is not a readable OGG Vorbis file: {}", soundPath);
			return false;
		}

		try {
			Path destination = packRoot.resolve(TOTEM_SOUND);
			Files.createDirectories(destination.getParent());
			Files.copy(soundPath, destination, StandardCopyOption.REPLACE_EXISTING);
			logger.info("Generated Custom Totem sound override from {}", soundPath);
			return true;
		} catch (IOException e) {
			logger.warn("Failed to generate Custom Totem sound from {}", soundPath, e);
			return false;
		}
	}

	/**
	 * Any non-GIF image becomes a single frame lasting config.frametimeTicks. ImageIO.read returns
	 * null when no installed reader accepts the file, which is turned into an IOException.
	 */
	private static DecodedImage readImage(Path imagePath, GaltaVanConfig config, Logger logger) throws IOException {
		String lowerName = imagePath.getFileName().toString().toLowerCase(Locale.ROOT);
		if (lowerName.endsWith(".gif")) {
			return readGif(imagePath, config, logger);
		}

		BufferedImage image = ImageIO.read(imagePath.toFile());
		if (image == null) {
			throw new IOException("Unsupported image format");
		}

		return new DecodedImage(List.of(normalizeFrame(image, config)), List.of(config.frametimeTicks));
	}

	/**
	 * Each GIF frame may cover only part of the logical screen, so frames are drawn onto a
	 * persistent canvas at their offsets and a normalized snapshot of the whole canvas is taken
	 * per frame. Frames past config.maxFrames are never decoded.
	 */
	private static DecodedImage readGif(Path imagePath, GaltaVanConfig config, Logger logger) throws IOException {
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName("gif");
		if (!readers.hasNext()) {
			throw new IOException("No GIF reader available");
		}

		ImageReader reader = readers.next();
		try (ImageInputStream stream = ImageIO.createImageInputStream(imagePath.toFile())) {
			reader.setInput(stream, false);

			GifScreenMetadata screen = readGifScreenMetadata(reader.getStreamMetadata());
			// Passing true makes the reader scan the whole stream, so the count is exact even
			// though only frameCount frames are read.
			int totalFrames = reader.getNumImages(true);
			int frameCount = Math.min(totalFrames, config.maxFrames);
			List<BufferedImage> frames = new ArrayList<>(frameCount);
			List<Integer> times = new ArrayList<>(frameCount);
			BufferedImage canvas = new BufferedImage(screen.width(), screen.height(), BufferedImage.TYPE_INT_ARGB);

			for (int index = 0; index < frameCount; index++) {
				BufferedImage rawFrame = reader.read(index);
				GifFrameMetadata metadata = readGifMetadata(reader.getImageMetadata(index));
				// Snapshot taken before drawing, as restoreToPrevious disposal must return the
				// canvas to this state.
				BufferedImage beforeFrame = copy(canvas);
				Graphics2D graphics = canvas.createGraphics();
				graphics.setComposite(AlphaComposite.SrcOver);
				graphics.drawImage(rawFrame, metadata.left(), metadata.top(), null);
				graphics.dispose();

				frames.add(normalizeFrame(canvas, config));
				// GIF delays are in hundredths of a second; one game tick is five of them
				times.add(config.useGifTimings
					? Math.max(1, Math.round(metadata.delayCentiseconds() / 5.0f))
					: config.frametimeTicks);
				// Disposal runs after the snapshot, so it affects only what the next frame is
				// drawn over.
				applyGifDisposal(canvas, beforeFrame, metadata, rawFrame.getWidth(), rawFrame.getHeight());
			}

			if (totalFrames > config.maxFrames) {
				logger.warn("Custom Totem GIF was trimmed to {} frames", config.maxFrames);
			}

			return applyGifFpsLimit(new DecodedImage(frames, times), config);
		} finally {
			reader.dispose();
		}
	}

	/**
	 * Merges consecutive frames until each shown frame lasts at least ceil(20 / gifFpsLimit)
	 * ticks, keeping the frame at which the threshold was reached and giving it the accumulated
	 * time. For example, a limit of 10 gives 2 ticks; times [1,1,1] produce frame 1 with 2 ticks,
	 * then the leftover tick of frame 2 is added to it, giving one frame of 3 ticks.
	 */
	private static DecodedImage applyGifFpsLimit(DecodedImage image, GaltaVanConfig config) {
		int minFrameTicks = (int) Math.ceil(20.0 / config.gifFpsLimit);
		// A limit of 20 or more gives a minimum of 1 tick, which every frame already meets.
		if (minFrameTicks <= 1 || image.frames().size() <= 1) {
			return image;
		}

		List<BufferedImage> limitedFrames = new ArrayList<>();
		List<Integer> limitedTimes = new ArrayList<>();
		BufferedImage pendingFrame = image.frames().get(0);
		int pendingTicks = 0;

		for (int index = 0; index < image.frames().size(); index++) {
			pendingFrame = image.frames().get(index);
			// Zero or negative times count as 1 tick so accumulation always progresses.
			pendingTicks += Math.max(1, image.frameTimes().get(index));
			if (pendingTicks >= minFrameTicks) {
				limitedFrames.add(pendingFrame);
				limitedTimes.add(pendingTicks);
				pendingTicks = 0;
			}
		}

		// Leftover ticks are folded into the last kept frame so total animation length is
		// preserved. If no frame ever reached the threshold, the last frame alone is kept with the
		// full time.
		if (pendingTicks > 0) {
			if (limitedFrames.isEmpty()) {
				limitedFrames.add(pendingFrame);
				limitedTimes.add(pendingTicks);
			} else {
				int lastIndex = limitedTimes.size() - 1;
				limitedTimes.set(lastIndex, limitedTimes.get(lastIndex) + pendingTicks);
			}
		}

		return new DecodedImage(limitedFrames, limitedTimes);
	}

	/**
	 * Scales the source into a square of config.textureSize, centered. For example, a 200x100
	 * source into 32: contain (the default) uses min(0.16, 0.32) and draws 32x16 at y=8; cover
	 * uses 0.32 and draws 64x32 at x=-16, so the sides are cropped.
	 */
	private static BufferedImage normalizeFrame(BufferedImage source, GaltaVanConfig config) {
		int size = config.textureSize;
		BufferedImage target = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = target.createGraphics();
		graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		graphics.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		graphics.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		graphics.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);

		int background = config.backgroundArgb();
		// A fully transparent background (alpha byte 0) skips the fill and leaves the texture
		// transparent.
		if ((background >>> 24) != 0) {
			graphics.setColor(new Color(background, true));
			graphics.fillRect(0, 0, size, size);
		}

		int sourceWidth = source.getWidth();
		int sourceHeight = source.getHeight();
		double scaleX = size / (double) sourceWidth;
		double scaleY = size / (double) sourceHeight;
		// A negative scale marks "stretch": fill the whole texture regardless of aspect ratio
		double scale = switch (config.fit.toLowerCase(Locale.ROOT)) {
			case "cover" -> Math.max(scaleX, scaleY);
			case "stretch" -> -1.0;
			default -> Math.min(scaleX, scaleY);
		};

		int drawWidth;
		int drawHeight;
		if (scale < 0.0) {
			drawWidth = size;
			drawHeight = size;
		} else {
			// Rounding can reach zero for extreme aspect ratios, so each side is kept at least 1
			// pixel.
			drawWidth = Math.max(1, (int) Math.round(sourceWidth * scale));
			drawHeight = Math.max(1, (int) Math.round(sourceHeight * scale));
		}

		int drawX = (size - drawWidth) / 2;
		int drawY = (size - drawHeight) / 2;
		graphics.drawImage(source, drawX, drawY, drawWidth, drawHeight, null);
		graphics.dispose();
		return target;
	}

	/**
	 * Frames are stacked top to bottom in a strip size pixels wide and size * frameCount tall,
	 * frame i at y = i * size, which is the layout the animation indices in the .mcmeta refer to.
	 */
	private static void writeTexture(Path packRoot, DecodedImage image, GaltaVanConfig config) throws IOException {
		Path texture = packRoot.resolve(TOTEM_TEXTURE);
		Files.createDirectories(texture.getParent());

		int size = config.textureSize;
		BufferedImage sheet = new BufferedImage(size, size * image.frames().size(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = sheet.createGraphics();
		// Src copies each frame's alpha exactly instead of blending with the empty sheet.
		graphics.setComposite(AlphaComposite.Src);
		for (int index = 0; index < image.frames().size(); index++) {
			graphics.drawImage(image.frames().get(index), 0, index * size, null);
		}
		graphics.dispose();

		ImageIO.write(sheet, "png", texture.toFile());

		// A single frame without smoothing needs no .mcmeta, so none is written.
		if (image.frames().size() > 1 || config.smoothTexture) {
			writeTextureMetadata(texture.resolveSibling(texture.getFileName() + ".mcmeta"), image, config);
		}
	}

	private static void writeTextureMetadata(Path path, DecodedImage image, GaltaVanConfig config) throws IOException {
		// The frames array lists every frame in order with its own time, so per-frame GIF delays
		// survive. The texture block is written only when smoothing is on.
		try (JsonWriter writer = new JsonWriter(Files.newBufferedWriter(path, StandardCharsets.UTF_8))) {
			writer.setIndent("  ");
			writer.beginObject();
			if (config.smoothTexture) {
				writer.name("texture").beginObject();
				writer.name("blur").value(true);
				writer.name("clamp").value(false);
				writer.endObject();
			}

			if (image.frames().size() > 1) {
				writer.name("animation").beginObject();
				writer.name("interpolate").value(config.interpolate);
				writer.name("frames").beginArray();
				for (int index = 0; index < image.frames().size(); index++) {
					writer.beginObject();
					writer.name("index").value(index);
					writer.name("time").value(image.frameTimes().get(index));
					writer.endObject();
				}
				writer.endArray();
				writer.endObject();
			}
			writer.endObject();
		}
	}

	private static void writePackMetadata(Path packRoot) throws IOException {
		// Pack format is taken from the running game via class_155.method_16673() rather than
		// hard-coded.
		int packFormat = class_155.method_16673()
			.method_70592(class_3264.field_14188)
			.comp_4416();

		Path mcmeta = packRoot.resolve("pack.mcmeta");
		try (JsonWriter writer = new JsonWriter(Files.newBufferedWriter(mcmeta, StandardCharsets.UTF_8))) {
			writer.setIndent("  ");
			writer.beginObject();
			writer.name("pack").beginObject();
			writer.name("pack_format").value(packFormat);
			writer.name("description").value("Generated Custom Totem resources");
			writer.endObject();
			writer.endObject();
		}
	}

	/**
	 * Deletes everything under packRoot but keeps the root directory itself.
	 */
	private static void clearGeneratedPack(Path packRoot) throws IOException {
		if (Files.notExists(packRoot)) {
			return;
		}

		try (Stream<Path> paths = Files.walk(packRoot)) {
			// Deepest paths first so directories are empty by the time they are deleted
			List<Path> ordered = paths.sorted((a, b) -> b.getNameCount() - a.getNameCount()).toList();
			for (Path path : ordered) {
				if (!path.equals(packRoot)) {
					Files.deleteIfExists(path);
				}
			}
		}
	}

	private static boolean startsWith(byte[] bytes, String marker) {
		byte[] expected = marker.getBytes(StandardCharsets.US_ASCII);
		if (bytes.length < expected.length) {
			return false;
		}

		for (int index = 0; index < expected.length; index++) {
			if (bytes[index] != expected[index]) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Brute-force search over every start position. If the marker is longer than the array, the
	 * loop does not run and the result is false.
	 */
	private static boolean contains(byte[] bytes, String marker) {
		byte[] expected = marker.getBytes(StandardCharsets.US_ASCII);
		for (int index = 0; index <= bytes.length - expected.length; index++) {
			boolean matches = true;
			for (int offset = 0; offset < expected.length; offset++) {
				if (bytes[index + offset] != expected[offset]) {
					matches = false;
					break;
				}
			}

			if (matches) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Missing nodes or attributes fall back to offset 0, a delay of 10 centiseconds and disposal
	 * "none".
	 */
	private static GifFrameMetadata readGifMetadata(IIOMetadata metadata) {
		Node root = metadata.getAsTree("javax_imageio_gif_image_1.0");
		Node descriptor = findNode(root, "ImageDescriptor");
		Node control = findNode(root, "GraphicControlExtension");

		int left = getIntAttribute(descriptor, "imageLeftPosition", 0);
		int top = getIntAttribute(descriptor, "imageTopPosition", 0);
		int delay = getIntAttribute(control, "delayTime", 10);
		String disposal = getStringAttribute(control, "disposalMethod", "none");
		return new GifFrameMetadata(left, top, delay, disposal);
	}

	/**
	 * Without stream metadata the canvas falls back to 1x1. Sizes are clamped to at least 1 so
	 * BufferedImage creation cannot fail on zero.
	 */
	private static GifScreenMetadata readGifScreenMetadata(IIOMetadata metadata) {
		if (metadata == null) {
			return new GifScreenMetadata(1, 1);
		}

		Node root = metadata.getAsTree("javax_imageio_gif_stream_1.0");
		Node descriptor = findNode(root, "LogicalScreenDescriptor");
		int width = Math.max(1, getIntAttribute(descriptor, "logicalScreenWidth", 1));
		int height = Math.max(1, getIntAttribute(descriptor, "logicalScreenHeight", 1));
		return new GifScreenMetadata(width, height);
	}

	/**
	 * restoreToPrevious puts back the pre-frame snapshot. restoreToBackgroundColor clears only the
	 * frame's own rectangle to transparent. Any other method leaves the frame on the canvas for
	 * the next one to draw over.
	 */
	private static void applyGifDisposal(BufferedImage canvas, BufferedImage beforeFrame, GifFrameMetadata metadata, int width, int height) {
		String disposal = metadata.disposalMethod();
		if ("restoreToPrevious".equals(disposal)) {
			Graphics2D graphics = canvas.createGraphics();
			graphics.setComposite(AlphaComposite.Src);
			graphics.drawImage(beforeFrame, 0, 0, null);
			graphics.dispose();
		} else if ("restoreToBackgroundColor".equals(disposal)) {
			Graphics2D graphics = canvas.createGraphics();
			graphics.setComposite(AlphaComposite.Clear);
			graphics.fillRect(metadata.left(), metadata.top(), width, height);
			graphics.dispose();
		}
	}

	/**
	 * Src composite makes the copy pixel-exact, including transparent areas.
	 */
	private static BufferedImage copy(BufferedImage source) {
		BufferedImage copy = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = copy.createGraphics();
		graphics.setComposite(AlphaComposite.Src);
		graphics.drawImage(source, 0, 0, null);
		graphics.dispose();
		return copy;
	}

	/**
	 * Depth-first, pre-order search returning the first node with that name, or null if none
	 * matches or the start node is null.
	 */
	private static Node findNode(Node node, String name) {
		if (node == null) {
			return null;
		}

		if (Objects.equals(node.getNodeName(), name)) {
			return node;
		}

		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
			Node found = findNode(child, name);
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	/**
	 * A missing attribute or a value that is not a decimal integer both yield the fallback.
	 */
	private static int getIntAttribute(Node node, String name, int fallback) {
		String value = getStringAttribute(node, name, null);
		if (value == null) {
			return fallback;
		}

		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException ignored) {
			return fallback;
		}
	}

	private static String getStringAttribute(Node node, String name, String fallback) {
		if (node == null || !node.hasAttributes()) {
			return fallback;
		}

		NamedNodeMap attributes = node.getAttributes();
		Node attribute = attributes.getNamedItem(name);
		return attribute == null ? fallback : attribute.getNodeValue();
	}

	@Environment(EnvType.CLIENT)
	private record DecodedImage(List<BufferedImage> frames, List<Integer> frameTimes) {
	}

	@Environment(EnvType.CLIENT)
	private record GifFrameMetadata(int left, int top, int delayCentiseconds, String disposalMethod) {
	}

	@Environment(EnvType.CLIENT)
	private record GifScreenMetadata(int width, int height) {
	}

	@Environment(EnvType.CLIENT)
	public record GenerationResult(boolean imageGenerated, boolean soundGenerated) {
		public boolean anyGenerated() {
			return imageGenerated || soundGenerated;
		}
	}
}
