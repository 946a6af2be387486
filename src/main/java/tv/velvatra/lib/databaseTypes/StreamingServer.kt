package tv.velvatra.lib.databaseTypes

import tv.velvatra.stream.camera2.video.pojos.StreamingServerModel

/**
 * A node of "streamingServers": the stream module's model of it.
 */
typealias StreamingServer = StreamingServerModel
