package cn.norvavio.moffice.client;

interface OfficeAuthorization {
    int getAuthorization(out String[] authcode);
}
