package com.welvavan.framework;

import com.welvavan.share.translate.manager.ShareConfig;
import com.welvavan.share.translate.manager.socket.Packet;
import com.welvavan.share.translate.manager.socket.PacketCoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import static org.junit.Assert.*;

/** P11a: the room's packet frame (marker, length, command, payload, tail) that every share message travels in. */
@RunWith(RobolectricTestRunner.class)
public class SharePacketTest
{
	static byte[] frame(short cmd, byte[] payload)
	{
		Packet packet = Packet.obtain();
		packet.beginCommand(cmd);
		packet.append(payload);
		packet.finishPacket();
		return PacketCoder.takeBytes(packet);
	}

	@Test
	public void framesAreReadBackOneByOneAndBrokenOnesRefused() throws Exception
	{
		byte[] big = new byte[3000]; // more than one block: the buffer grows
		Arrays.fill(big, (byte) 7);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		stream.write(frame(ShareConfig.CMD_DOWNLOAD, big));
		stream.write(frame(ShareConfig.CMD_LOGIN, "hi".getBytes()));
		assertEquals(3000 + 8 + 2 + 8, stream.size());

		DataInputStream in = new DataInputStream(new ByteArrayInputStream(stream.toByteArray()));
		Packet first = PacketCoder.readPacket(in);
		assertEquals(ShareConfig.CMD_DOWNLOAD, first.getCmd());
		assertArrayEquals(big, first.getPayload());
		first.recycle();
		Packet second = PacketCoder.readPacket(in);
		assertEquals(ShareConfig.CMD_LOGIN, second.getCmd());
		assertEquals("hi", new String(second.getPayload()));
		second.recycle();

		byte[] whole = frame(ShareConfig.CMD_LOGIN, "hello".getBytes());
		byte[] cut = Arrays.copyOf(whole, whole.length - 3);
		assertThrows(EOFException.class, () -> PacketCoder.readPacket(new DataInputStream(new ByteArrayInputStream(cut))));
		byte[] noise = whole.clone();
		noise[0] = 'X';
		assertThrows(IOException.class, () -> PacketCoder.readPacket(new DataInputStream(new ByteArrayInputStream(noise))));
		byte[] badTail = whole.clone();
		badTail[whole.length - 1] = 0;
		assertThrows(IOException.class, () -> PacketCoder.readPacket(new DataInputStream(new ByteArrayInputStream(badTail))));
	}
}
