#!/usr/bin/env python3
"""Stand-in for the ChipON USB programmer adapter (a device: not rebuilt here).

It plays the adapter on a pseudo-terminal that jSerialComm lists as a serial port: it makes the link
/dev/<name> -> /dev/pts/N (root is needed) and removes it when it stops (SIGTERM/SIGINT too).
It speaks the adapter's frame protocol as com.cylano.extension writes and reads it:
    68 CMD LEN_LO LEN_HI DATA... SUM ~SUM 16     (SUM = low byte of the sum of all bytes before it)
A success reply has 55 as its second byte, a failure AA with the error flag as its first data byte.
Flash and RAM are one byte memory that starts erased (FF). With --usart it starts in USART
pass-through with the chip's UART wired back (every byte echoed) until AA 55 55 AA FE 01.
Each frame received is printed on stdout as "rx <hex>", after the line "ready /dev/<name>".

    stubs/adapter.py [--name ttyUSB9] [--version 00 01 05 00 00 00] [--usart] [--fail CMD=FLAG ...]
"""
import argparse
import os
import select
import signal
import sys
import tty

LEAVE_USART = bytes.fromhex("AA5555AAFE01")
SUCCESS, FAILURE = 0x55, 0xAA
FLAG_SUMCHECK, FLAG_UNDEFINE = 0x02, 0x0C


def frame(kind, data=b""):
    body = bytes([0x68, kind, len(data) & 0xFF, len(data) >> 8]) + bytes(data)
    total = sum(body) & 0xFF
    return body + bytes([total, ~total & 0xFF, 0x16])


def little(data, offset, size):
    return int.from_bytes(data[offset:offset + size], "little")


class Adapter:
    def __init__(self, version, usart, failures):
        self.version = version
        self.usart = usart
        self.failures = failures
        self.memory = {}
        self.buffer = b""

    def read(self, address, length):
        return bytes(self.memory.get(address + i, 0xFF) for i in range(length))

    def write(self, address, data):
        for i, value in enumerate(data):
            self.memory[address + i] = value

    def erase(self, address, length):
        for i in range(length):
            self.memory.pop(address + i, None)

    def answer(self, cmd, data):
        """The reply frame to one well-formed request."""
        if cmd in self.failures:
            return frame(FAILURE, bytes([self.failures[cmd]]))
        if cmd == 0xE4:
            return frame(SUCCESS, self.version)
        if cmd == 0xE1:
            return frame(SUCCESS, b"\x00")
        if cmd in (0xF0, 0x03, 0x05, 0x6F, 0x62, 0x64, 0x60, 0x71, 0x72):
            return frame(SUCCESS)
        if cmd == 0x67:
            self.write(little(data, 0, 4), data[8:8 + little(data, 4, 2)])
            return frame(SUCCESS)
        if cmd == 0x75 and data:
            sub = data[0]
            if sub in (0x00, 0x01, 0x06):
                return frame(SUCCESS)
            if sub == 0x04:
                self.erase(little(data, 2, 4), little(data, 6, 2))
                return frame(SUCCESS)
            if sub == 0x02:
                self.write(little(data, 2, 4), data[8:8 + little(data, 6, 2)])
                return frame(SUCCESS)
            if sub == 0x03:
                self.write(little(data, 2, 4), data[10:10 + little(data, 6, 2)])
                return frame(SUCCESS)
            if sub == 0x05:
                return frame(SUCCESS, self.read(little(data, 2, 4), little(data, 6, 2)))
        return frame(FAILURE, bytes([FLAG_UNDEFINE]))

    def receive(self, chunk):
        """Takes bytes from the program and gives back the bytes to send to it."""
        self.buffer += chunk
        out = b""
        while self.buffer:
            if LEAVE_USART.startswith(self.buffer[:len(LEAVE_USART)]):
                if len(self.buffer) < len(LEAVE_USART):
                    break
                self.buffer = self.buffer[len(LEAVE_USART):]
                self.usart = False
                continue
            if self.usart:
                out += self.buffer[:1]
                self.buffer = self.buffer[1:]
                continue
            if self.buffer[0] != 0x68:
                self.buffer = self.buffer[1:]
                continue
            if len(self.buffer) < 4:
                break
            size = 4 + little(self.buffer, 2, 2) + 3
            if len(self.buffer) < size:
                break
            request, self.buffer = self.buffer[:size], self.buffer[size:]
            print("rx " + request.hex(" ").upper(), flush=True)
            total = sum(request[:-3]) & 0xFF
            if request[-3] != total or request[-2] != ~total & 0xFF or request[-1] != 0x16:
                out += frame(FAILURE, bytes([FLAG_SUMCHECK]))
            else:
                out += self.answer(request[1], request[4:-3])
        return out


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the ChipON USB programmer adapter")
    parser.add_argument("--name", default="ttyUSB9", help="link name under /dev")
    parser.add_argument("--version", nargs=6, default=["00", "01", "05", "00", "00", "00"],
                        help="the six version bytes (hex): board, version, firmware for board 0, -, -, firmware")
    parser.add_argument("--usart", action="store_true", help="start in USART pass-through (UART loopback)")
    parser.add_argument("--fail", action="append", default=[], metavar="CMD=FLAG",
                        help="answer this command (hex) with a failure carrying this error flag (hex)")
    args = parser.parse_args()
    failures = dict((int(c, 16), int(f, 16)) for c, f in (item.split("=") for item in args.fail))
    adapter = Adapter(bytes(int(b, 16) for b in args.version), args.usart, failures)

    master, slave = os.openpty()
    tty.setraw(master)
    tty.setraw(slave)
    link = "/dev/" + args.name
    if os.path.islink(link):
        os.remove(link)
    os.symlink(os.ttyname(slave), link)

    def stop(*_):
        if os.path.islink(link):
            os.remove(link)
        sys.exit(0)

    signal.signal(signal.SIGTERM, stop)
    signal.signal(signal.SIGINT, stop)
    print("ready " + link, flush=True)
    try:
        while True:
            if select.select([master], [], [], 0.5)[0]:
                reply = adapter.receive(os.read(master, 65536))
                while reply:
                    reply = reply[os.write(master, reply):]
    finally:
        stop()


if __name__ == "__main__":
    main()
