package com.lib.volley.net.model;

/**
 * Description: <br> 
 * 
 *     该类作为通用实现，该类似于"工具类"，如果子模块有特殊情况，请自行实现{@link NetResult}接口
 * 
 */
public class NetResultImpl implements NetResult {
    
    private boolean success; //请求结果
    
    private int code; //返回数据code
    
    private int subCode; //响应错误的服务器code
    
    private String message; //错误提示
    
    private Object data; //本地Model
    
    /**
     * 构造方法，如果没有原服务器返回的subCode，用这个构造器
     * 
     * @param success 请求数据是否正常
     * @param data 返回的本地Model，自行转换类型
     */
    public NetResultImpl(boolean success, Object data) {
        // -1 stands for no server code.
        this(success, -1, data);
    }
    
    /**
     * 构造方法，如果有原服务器返回的subCode，用这个构造器
     * 
     * @param success 请求数据是否正常
     * @param subCode 请求数据出错时的服务器code
     * @param data 返回的本地Model，自行转换类型
     */
    public NetResultImpl(boolean success, int subCode, Object data) {
        this.success = success;
        // The passed subCode is stored as code here; subCode itself always stays -1 and message is
        // empty.
        this.code = subCode;
        this.data = data;
        this.subCode = -1;
        this.message = "";
    }
    
    /**
     * 构造方法，一般是请求出错时使用，错误code
     */
    public NetResultImpl(int code, String message) {
        // No server subCode: it stays -1. Example: (404, "x") gives getCode() 404.
        this(code, -1, message);
    }
    
    /**
     * 构造方法，一般是请求出错时使用，错误code以及subCode
     */
    public NetResultImpl(int code, int subCode, String message) {
        // The error constructors leave data null.
        this.success = false;
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }
    
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public Object getData() {
        return data;
    }

    @Override
    public String getMessage() {
        return message;
    }
    
}
