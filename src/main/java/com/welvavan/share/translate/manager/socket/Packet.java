/*
 * Builds and holds framed socket messages: a 6-byte header of two marker bytes, the total length
 * and the command code, then a payload and a 2-byte trailer. Instances come from a shared pool
 * through obtain and go back through recycle, which resets only position, length and the in-use
 * flag, so a pooled buffer keeps any size it grew to. Writers call beginCommand, append, then
 * finishPacket; for received data setReadState records the command and frame length and getPayload
 * strips header and trailer.
 */
package com.welvavan.share.translate.manager.socket;

import com.welvavan.logger.Logger;

import java.util.ArrayList;

/**
 * 类描述：Socket通讯用到的数据封装类
 */
public class Packet {

    public static final String EMPTY_STRING = "";// 空字符串

    public static final int BUFFER_CAPACITY = 8192;
    /**
     * Header layout: bytes 0-1 marker, bytes 2-3 total frame length set by finishPacket, bytes 4-5
     * command code set by beginCommand.
     */
    public static final int HEADER_LENGTH = 0x6;
    public static final int TAIL_LENGTH = 0x2;

    public static final short CMD_REQUEST = 0x1101;
    public static final short CMD_RESPONSE = 0x2101;

    public static final int MAX_PACKET_SIZE = 0x4000;
    public static final int DEFAULT_BLOCK_SIZE = 0x400;
    /**
     * Initial buffer size of every packet and the step used when growing it.
     */
    public static final int BLOCK_SIZE = 0x400;// 每个数据包中存放数据的字节大小

    /**
     * Guards the pool list and the inUse flags in obtain and recycle.
     */
    private static byte[] POOL_LOCK = new byte[0];

    // 用于存放每个数据包，供Packet.obtaion使用
    private static ArrayList<Packet> list = new ArrayList<Packet>();

    /**
     * Scratch fields used only inside ensureCapacity; tempBuffer is null between calls.
     */
    public int newCapacity;
    public byte[] tempBuffer;

    public PacketCoder coder;
    // 数据包存放地址
    public byte[] buffer = new byte[BLOCK_SIZE];
    // 数据包命令码
    public short cmd;
    // 读取到的数据包长度
    public int readLength;
    /**
     * True while handed out by obtain; recycle clears it so the packet can be handed out again.
     */
    public boolean inUse;
    public int position;

    private Packet() {
        coder = new PacketCoder();
        recycle();
    }

    /**
     * Hands out the first free packet in list order, or appends a new one when all are taken; the
     * pool never shrinks.
     */
    public static Packet obtain() {
        // 为了避免在客户端容易出现多线程环境，这里将解析的数据包同步处理，避免出现数据读取错误
        synchronized (Packet.POOL_LOCK) {
            int i = 0;
            int flen = Packet.list.size();
            while (i < flen) {
                Packet packet = Packet.list.get(i);
                if (packet.inUse) {
                    i++;
                    continue;
                }
                packet.inUse = true;
                return packet;
            }

            // 添加新的数据存放到list中
            Packet backPacket = new Packet();
            backPacket.reset();
            Packet.list.add(backPacket);
            backPacket.inUse = true;
            return backPacket;
        }
    }

    public void recycle() {
        synchronized (Packet.POOL_LOCK) {
            reset();
        }
    }

    private void reset() {
        this.position = 0;
        this.readLength = 0;
        this.inUse = false;
    }

    // 获取该数据包position，即实际数据长度
    public int getLength() {
        return position;
    }

    // 动态扩容，以BLOCK_SIZE为基数
    private void ensureCapacity(int length) {
        // Adds the smallest multiple of BLOCK_SIZE covering length to the current size and keeps
        // the first position bytes. Example: a 1024-byte buffer and a 1500-byte append give a step
        // of 2048 and a 3072-byte buffer.
        this.newCapacity = Packet.BLOCK_SIZE;
        while (this.newCapacity < length) {
            this.newCapacity += Packet.BLOCK_SIZE;
        }

        this.tempBuffer = new byte[this.buffer.length + this.newCapacity];
        System.arraycopy(this.buffer, 0, this.tempBuffer, 0, this.position);
        this.buffer = this.tempBuffer;
        this.tempBuffer = null;
    }

    /**
     * Copies datas at position and advances it; growth by datas.length is always enough because
     * position never exceeds the buffer length.
     */
    public void append(byte[] datas) {
        if (this.position + datas.length > this.buffer.length) {
            ensureCapacity(datas.length);
        }
        System.arraycopy(datas, 0, this.buffer, this.position, datas.length);
        this.position += datas.length;
    }

    /**
     * Starts a frame over, discarding earlier content; the length bytes stay unset until
     * finishPacket.
     */
    public void beginCommand(short command) {
        this.cmd = command;
        this.position = Packet.HEADER_LENGTH;
        this.buffer[0] = 70;
        this.buffer[1] = 67;
        this.coder.writeShort(command, this.buffer, 0x4);
        Logger.verbose(this, "send cmd:" + command);
    }

    public void finishPacket() {
        // Grows the buffer by one BLOCK_SIZE only when the two trailer bytes do not fit.
        if (this.position + 0x2 > this.buffer.length) {
            this.ensureCapacity(0x2);
        }
        this.buffer[this.position] = 72;
        this.buffer[this.position + 0x1] = 72;
        this.position += 0x2;
        // The stored length covers the whole frame. Example: 10 payload bytes give position 6 + 10
        // + 2 = 18, written into bytes 2-3.
        this.coder.writeShort((short) this.position, this.buffer, 0x2);
    }

    public byte[] getBuffer() {
        return this.buffer;
    }

    /**
     * length is the full frame length that getPayload expects, not the payload length.
     */
    public void setReadState(short cmd, int length) {
        this.cmd = cmd;
        this.readLength = length;
    }

    public int getCmd() {
        return cmd;
    }

    public int getReadLength() {
        return this.readLength;
    }

    // 获取数据包中数据内容，既去掉包头和包尾的部分
    public byte[] getPayload() {
        // Example: readLength 20 gives 12 bytes copied from offset 6. A length under 8 or past the
        // buffer yields an empty array instead of an exception.
        int payloadLength = this.readLength - Packet.HEADER_LENGTH - Packet.TAIL_LENGTH;
        if (payloadLength < 0 || this.readLength > this.buffer.length) {
            Logger.e(this, "invalid packet length %d", this.readLength);
            return new byte[0];
        }
        byte[] tmpbuffer = new byte[payloadLength];
        System.arraycopy(this.buffer, Packet.HEADER_LENGTH, tmpbuffer, 0, payloadLength);
        return tmpbuffer;
    }

    /**
     * Takes a pooled packet, grows it when the source holds more bytes, and copies bytes, lengths
     * and command; the copy must be recycled on its own.
     */
    public Packet copy() {
        Packet packet = Packet.obtain();
        // 目标数据包缓冲区不足时先扩容
        if (packet.buffer.length < position) {
            packet.ensureCapacity(position);
        }
        packet.position = position;
        packet.readLength = readLength;
        packet.cmd = cmd;
        System.arraycopy(buffer, 0, packet.buffer, 0, position);

        return packet;
    }

}
