package net.minecraft.server.v1_8_R3;

import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;

/** Stand-in for the NMS NetworkManager: a Netty channel whose "decoder" passes packets on as they come. */
public class NetworkManager {
    public Channel channel = new EmbeddedChannel(new ChannelInboundHandlerAdapter());

    public NetworkManager() {
        channel.pipeline().replace(channel.pipeline().first(), "decoder", new ChannelInboundHandlerAdapter());
    }
}
