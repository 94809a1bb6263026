// Stand-in for the maker's file-server SDK (not the real product): the answer to a checked upload.
// The client reads none of its members, so it carries none.
package cn.talvoria.client.entity;

public class FileUploadResult {
}
