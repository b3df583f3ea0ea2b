package cn.norvavio.moffice.client;

interface OfficeOutputStream {
    void write(in byte[] buffer, int offset, int count);
    void close();
}
