/*
 * Fills a Word template using poi-tl: the qrcode placeholder is replaced with a local image file
 * scaled to 310 by 310, and the result is written to the output path. The single static method
 * builds a configuration that binds picture policies, puts the image into a data map, then
 * compiles, renders and saves. IO failures are printed and rethrown unchecked.
 */
package com.welrilia.vhtool.qrcode;

import com.deepoove.poi.XWPFTemplate;
import com.deepoove.poi.config.Configure;
import com.deepoove.poi.data.PictureRenderData;
import com.deepoove.poi.data.Pictures;
import com.deepoove.poi.policy.PictureRenderPolicy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Word文档二维码插入工具类
 */
public class WordQrCodeUtil {
    
    /**
     * 在Word文档中插入二维码
     * 
     * @param qrCodeFile 二维码图片文件
     * @param templatePath Word模板路径
     * @param outputPath 输出文件路径
     */
    public static void insertQrCodeToWord(File qrCodeFile, String templatePath, String outputPath) {
        // Only IOException from compiling, rendering or writing is caught below; other runtime
        // exceptions propagate unchanged.
        try {
            System.out.println("开始处理Word模板...");
            
            // 创建配置 - 绑定二维码占位符和图片渲染策略
            Configure config = Configure.builder()
                    .bind("qrcode", new PictureRenderPolicy())
                    .bind("{qrcode}", new PictureRenderPolicy())
                    .build();
            
            // 准备数据模型
            Map<String, Object> dataModel = new HashMap<>();
            
            // 创建本地图片数据
            PictureRenderData pictureData = Pictures.ofLocal(qrCodeFile.getAbsolutePath())
                    .size(310, 310) // 设置图片大小
                    .create();
            
            // 重要：键名必须与模板中占位符完全一致
            dataModel.put("qrcode", pictureData); // 匹配模板 {{qrcode}}
            // Both keys hold the same picture object, matching the two names bound to picture
            // policies above.
            dataModel.put("{qrcode}", pictureData); // 备用匹配
            
            System.out.println("模板文件: " + templatePath);
            System.out.println("输出文件: " + outputPath);
            
            // 编译并渲染文档
            try (XWPFTemplate template = XWPFTemplate.compile(templatePath, config)) {
                template.render(dataModel);
                
                // 保存生成的文档
                template.writeAndClose(new FileOutputStream(outputPath));
            }
            
            // Reached only after writeAndClose returned without throwing.
            System.out.println("文档处理完成: " + outputPath);
            
        } catch (IOException e) {
            e.printStackTrace();
            // The original IOException is kept as the cause, so callers need no checked-exception
            // handling but can still inspect it.
            throw new RuntimeException("插入二维码到Word文档失败: " + e.getMessage(), e);
        }
    }
}
