package Common;

/**
 * Holds the name, path, code and creation date of one file. code stays null and creationDate stays
 * 0 until they are set.
 */
public class FileToUpload {
	
	private String absolutePath;
    private String fileName;
    private String code = null;
    public static final String API_URL = "https://keyservices.example";
    private long creationDate = 0;
    
    /**
     * Parameter order is name first and path second.
     */
    public void setFile(String fn,String fp){
        absolutePath = fp;
        fileName = fn;
    }
    
    public void setCode(String cd){
        code = cd;
    }
    
    public String getCode(){
        return code;
    }
    
    public String getFileName(){
        return fileName;
    }
    
    public String getAbsolutePath(){
        return absolutePath;
    }
    
    public void setCreationDate(long date){
        creationDate = date;
    }
    
    public long getCreationDate(){
    	return creationDate;
    }

}
