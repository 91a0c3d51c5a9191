/*
 * Holds one camera's id, region, area, update time and image link, filled through setters after
 * construction and read back through getters; instances sort by camera id.
 */
package com.weldevia.sgrainnowcast;

public final class CameraInfo implements Comparable
{
    
    private String cameraId;
    
    private String region;
    
    private String area;
    
    private String updateTime;
    
    private String imageLink;
        
    /**
     * Placeholders of "---" show until the setters run; region gets none and stays null, and the
     * image link starts empty.
     */
    public CameraInfo() {
        this.cameraId = "---";
        this.area = "---";
        this.updateTime = "---";
        this.imageLink = "";
    }
    
    @Override
    public final int compareTo(Object o) {
        // Throws ClassCastException when o is not a CameraInfo.
        CameraInfo info = (CameraInfo)o;
        return this.cameraId.compareTo(info.cameraId);
    }
        
    public final void setRegion(String aRegion) {
        this.region = aRegion;
    }
    
    public final void setCameraId(String aCameraId) {
        this.cameraId = aCameraId;
    }
    
    public final void setArea(String aArea) {
        this.area = aArea;
    }
    
    public final void setUpdateTime(String aUpdateTime) {
        this.updateTime = aUpdateTime;
    }
    
    public final void setImageLink(String aImageLink) {
        this.imageLink = aImageLink;
    }

    public final String getArea() {
        return this.area;
    }

    public final String getUpdateTime() {
        return this.updateTime;
    }

    public final String getImageLink() { 
        return this.imageLink;
    }
}
