/* Stand-in of the platform for running here: a folder of a zip to build, its files and folders. */
package kd.bos.fileservice;

class Folder {

    private final String name;
    private BatchDownloadRequest.File[] files = new BatchDownloadRequest.File[0];
    private BatchDownloadRequest.Dir[] dirs = new BatchDownloadRequest.Dir[0];

    Folder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public BatchDownloadRequest.File[] getFiles() {
        return files;
    }

    public void setFiles(BatchDownloadRequest.File[] files) {
        this.files = files;
    }

    public BatchDownloadRequest.Dir[] getDirs() {
        return dirs;
    }

    public void setDirs(BatchDownloadRequest.Dir[] dirs) {
        this.dirs = dirs;
    }
}
