/* Stand-in of the platform for running here: the layout of a zip to build from stored files (the zip is the root folder). */
package kd.bos.fileservice;

public class BatchDownloadRequest extends Folder {

    public BatchDownloadRequest(String fileName) {
        super(fileName);
    }

    public String getFileName() {
        return getName();
    }

    /** A folder of the zip. */
    public static class Dir extends Folder {

        public Dir(String name) {
            super(name);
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
