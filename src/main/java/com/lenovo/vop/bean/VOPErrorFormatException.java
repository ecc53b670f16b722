package com.lenovo.vop.bean;

/**
 * @ClassName VOPErrorFormatException
 * @Description VOP 文件错误
 */
public class VOPErrorFormatException extends Exception {
    public VOPErrorFormatException() {
        super("VOP File Format Error");
    }
}
