package tv.velvatra.stream.camera2.video.upload;

import java.io.File;

/**
 * What {@link CustomFileObserver} reports from the broadcast folder: a finished video chunk, a
 * numbered copy of the playlist, and the init segment.
 */
public interface IHlsFileObserver {
    void onVideoChunkReady(File videoChunk);

    void onManifestFileReady(File manifestFile, int manifestCounter);

    void onInitFileReady(File initFile);
}
