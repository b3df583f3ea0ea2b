package cn.norvavio.moffice.client;

interface OfficeInputStream {
    int read(out byte[] buffer, out int[] length);
    void close();
}
