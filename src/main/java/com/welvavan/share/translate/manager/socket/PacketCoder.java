package com.welvavan.share.translate.manager.socket;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Writes a packet's header numbers into its buffer, big-endian.
 */
public class PacketCoder
{
	public void writeShort(short value, byte[] buffer, int offset)
	{
		buffer[offset] = (byte) (value >> 8);
		buffer[offset + 1] = (byte) value;
	}

	/**
	 * Reads back a value written by writeShort, as an unsigned number.
	 */
	public static int readShort(byte[] buffer, int offset)
	{
		return ((buffer[offset] & 0xff) << 8) | (buffer[offset + 1] & 0xff);
	}

	/**
	 * Reads one whole packet from the stream: the "FC" marker, its total length and command, the
	 * payload and the "HH" tail. The packet comes from the pool; the reader recycles it.
	 */
	public static Packet readPacket(DataInputStream in) throws IOException
	{
		byte[] header = new byte[Packet.HEADER_LENGTH];
		in.readFully(header);
		int length = readShort(header, 0x2);
		if (header[0] != 70 || header[1] != 67 || length < Packet.HEADER_LENGTH + Packet.TAIL_LENGTH)
		{
			throw new IOException("bad packet header, length " + length);
		}
		byte[] frame = new byte[length];
		System.arraycopy(header, 0, frame, 0, Packet.HEADER_LENGTH);
		in.readFully(frame, Packet.HEADER_LENGTH, length - Packet.HEADER_LENGTH);
		if (frame[length - 2] != 72 || frame[length - 1] != 72)
		{
			throw new IOException("bad packet tail");
		}
		Packet packet = Packet.obtain();
		packet.append(frame);
		packet.setReadState((short) readShort(header, 0x4), length);
		return packet;
	}

	/**
	 * The packet's bytes to send; the packet goes back to the pool, as the senders never reuse it.
	 */
	public static byte[] takeBytes(Packet packet)
	{
		byte[] bytes = new byte[packet.getLength()];
		System.arraycopy(packet.getBuffer(), 0, bytes, 0, bytes.length);
		packet.recycle();
		return bytes;
	}
}
