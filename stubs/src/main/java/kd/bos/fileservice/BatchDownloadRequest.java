/* Stand-in of the platform for running here: the layout of a zip to build from stored files. */
package kd.bos.fileservice;

public class BatchDownloadRequest {

    private final String fileName;
    private File[] files = new File[0];
    private Dir[] dirs = new Dir[0];

    public BatchDownloadRequest(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public File[] getFiles() {
        return files;
    }

    public void setFiles(File[] files) {
        this.files = files;
    }

    public Dir[] getDirs() {
        return dirs;
    }

    public void setDirs(Dir[] dirs) {
        this.dirs = dirs;
    }

    /** A folder of the zip. */
    public static class Dir {

        private final String name;
        private File[] files = new File[0];
        private Dir[] dirs = new Dir[0];

        public Dir(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public File[] getFiles() {
            return files;
        }

        public void setFiles(File[] files) {
            this.files = files;
        }

        public Dir[] getDirs() {
            return dirs;
        }

        public void setDirs(Dir[] dirs) {
            this.dirs = dirs;
        }
    }

    /** A stored file and its name in the zip. */
    public static class File {

        private final String name;
        private final String url;

        public File(String name, String url) {
            this.name = name;
            this.url = url;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }
    }
}
