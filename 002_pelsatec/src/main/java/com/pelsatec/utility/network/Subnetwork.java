/*
 * Tests whether an IP address falls inside a network given by an address and a prefix length, by
 * comparing the leading prefix bits of the raw address bytes; forString parses "address/prefix"
 * text into the same form the constructor takes.
 */
package com.pelsatec.utility.network;

import com.google.common.net.InetAddresses;

import java.net.InetAddress;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class Subnetwork {
    private final InetAddress network;
    private final byte[] networkBytes;
    private final int prefixLength;

    @NotNull
    public static Subnetwork forString(@NotNull String value) {
        String[] split = value.split("/", 2);
        if (split.length != 2) {
            throw new IllegalArgumentException("Got invalid ip address mask: " + value);
        }
        InetAddress address = InetAddresses.forString(split[0]);
        int prefixLength = Integer.parseInt(split[1]);
        return new Subnetwork(address, prefixLength);
    }

    public Subnetwork(@NotNull InetAddress network, int prefixLength) {
        this.network = Objects.requireNonNull(network, "network must not be null");
        this.networkBytes = network.getAddress();
        this.prefixLength = prefixLength;
    }

    public boolean isInRange(@NotNull InetAddress address) {
        byte[] addressBytes = address.getAddress();
        // Different byte lengths mean different families, so an IPv4 address never matches an IPv6
        // network and vice versa.
        if (addressBytes.length != this.networkBytes.length) {
            return false;
        }

        int byteCount = this.prefixLength / 8;
        for (int i = 0; i < byteCount; i++) {
            if (addressBytes[i] != this.networkBytes[i]) {
                return false;
            }
        }

        int remainingBits = this.prefixLength % 8;
        // Prefixes that are a multiple of 8 stop here; /0 compares no bytes at all, so every
        // address of the same family matches.
        if (remainingBits == 0) {
            return true;
        }
        byte mask = (byte) (0xff << (8 - remainingBits));
        return (addressBytes[byteCount] & mask) == (this.networkBytes[byteCount] & mask);
    }

    @NotNull
    public InetAddress getNetwork() {
        return this.network;
    }

    public int getPrefixLength() {
        return this.prefixLength;
    }

    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Subnetwork that = (Subnetwork) o;
        return prefixLength == that.prefixLength && Objects.equals(network, that.network);
    }

    @Override
    public int hashCode() {
        return Objects.hash(network, prefixLength);
    }
}
