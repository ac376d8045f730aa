// Stand-in for Kalle's Url: an absolute address, built with Url.newBuilder(String).build().
package com.yanzhenjie.kalle;

public final class Url {
    private final String address;

    private Url(String address) {
        this.address = address;
    }

    public static Builder newBuilder(String address) {
        return new Builder(address);
    }

    @Override
    public String toString() {
        return address;
    }

    public static final class Builder {
        private final String address;

        private Builder(String address) {
            this.address = address;
        }

        /**
         * Keeps the text exactly as given, while Kalle's builder parses it into scheme, host, path
         * and query.
         */
        public Url build() {
            return new Url(address);
        }
    }
}
