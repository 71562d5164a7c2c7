/*
 * Holds the game's shared run state (gold, score, kills, a game-over flag and the current level)
 * and its fixed data tables, all as public static fields with no methods. Other classes read and
 * write these fields directly, so a change made in one place is seen everywhere and lasts as long
 * as the class stays loaded. The tables line up by index in groups of equal length: eight tower
 * names, descriptions, price rows, tower stat rows and unit stat rows, and six gate names, gate
 * descriptions and upgrade descriptions.
 */
package com.game;

public final class GameConfig {
    /**
     * These counters start at zero and are plain, non-final ints, so any class may set them, and
     * nothing here clamps them: a negative or overflowing value is kept as it is.
     */
    public static int gold = 0;
    public static int score = 0;
    public static int kills = 0;
    public static boolean gameOver = false;
    /**
     * Starts at 1, while every array in this class is indexed from 0.
     */
    public static int currentLevel = 1;

    /**
     * Six rows of six costs. The values in each row never fall, and each row ends in 0. For
     * example, the nonzero entries of row 0 sum to 50+100+200+300+600 = 1250, and those of row 3
     * sum to 1950. The row count matches the six entries of upgradeDescriptions.
     */
    public static int[][] upgradeCosts = {
            {50, 100, 200, 300, 600, 0},
            {50, 100, 200, 300, 600, 0},
            {50, 100, 250, 350, 750, 0},
            {100, 200, 350, 500, 800, 0},
            {50, 150, 300, 550, 850, 0},
            {50, 150, 300, 550, 850, 0}
    };

    /**
     * Four ascending values beginning at 0, so any score of zero or more is at or past the first
     * entry.
     */
    public static int[] scoreThresholds = {0, 20, 240, 292};

    static {
        // Local dialog texts; never read
        String[] musicPromptTexts = {"Bạn có muốn mở nhạc?",
                "Nhắc nhở: Tắt âm nhạc có thể nâng cao tốc độ trò chơi!",
                "是", "ko"};
        String[] gameOverTexts = {"Trò chơi thất bại!", "Bạn có muốn thử lại?",
                "Thử lại", "Trở lại menu chính"};
    }

    /**
     * The texts here and below are fixed Vietnamese strings, and several of them use an embedded
     * \n to split lines.
     */
    public static String continuePrompt = "Phím bất kì tiếp tục";
    public static String gatePassMessage = "Chúc mừng qua cửa";
    public static String endingText = "Cuối cùng chiến tranh đã kết thúc. Đã xong thời kỳ nội chiến, khôi phục hòa bình. Nhưng hòa bình có thể duy trì bao lâu? The end. . .";

    /**
     * Eight names, the same count as towerDescriptions, towerPrices and towerStats, so one index
     * in the range 0 to 7 reaches an entry in each of them.
     */
    public static String[] towerNames = {
            "Súng máy", "Pháo", "Tháp đạn đạo ", "Tháp sương mù",
            "Súng phòng không", "Súng Laser", "Phát điện đứng", "Ra đa"
    };

    /**
     * Each text puts its lines apart with \n. Entry 6 ends with a tab instead, and entries 6 and 7
     * have no attack line.
     */
    public static String[] towerDescriptions = {
            "Công kích ban đầu:15\n Tốc độ công kích khá\n Không có kỹ năng",
            "Công kích ban đầu:12\n Tốc độ công kích nhanh\n Trí mạng",
            "Công kích ban đầu:20\n Tốc độ công kích chậm\n Gây cháy",
            "Công kích ban đầu:10\n Tốc độ công kích khá\n Làm chậm",
            "Công kích ban đầu:40\n Tốc độ công kích khá\n Không có kỹ năng",
            "Công kích ban đầu:10\n Tốc độ công kích khá\n Công kích mạnh, gây mê muội",
            "Nâng cao tốc độ tấn công của tất cả tháp đại bác trong phạm vi\t",
            "Phát hiện quân địch ẩn nấp"
    };

    public static String storyText = "Libya dưới sự lãnh đạo của Gaddafi, từ một nước nghèo khó trở thành một trong những quốc gia phát triển nhất châu Phi. \n Nhưng tiệc vui chóng tàn, bọn phản loạn từng bị Gaddafi hạ bệ quay lại kêu gọi nhân nhân dân hạ bệ chính phủ Gaddafi. Gaddafi cự tuyệt phải từ chức. Quân phản loạn được thế tiến công. Chiến tranh như vậy bắt đầu . . .";

    /**
     * Six entries, the same as gateDescriptions, with the two arrays in the same order. Each
     * description states its own wave count and difficulty.
     */
    public static String[] gateNames = {
            "Cửa thứ nhất: Villes", "Cửa thứ hai: Đông tiến",
            "Cửa thứ ba: Tập kích", "Cửa thứ tư: Phòng ngự Tripoli",
            "Cửa thứ năm: Huyết chiến Soult",
            "Cửa thứ sáu: Quyết chiến "
    };

    public static String[] gateDescriptions = {
            "Ngăn cản 4 đợt công kích của quân địch ! \n Khó khăn cấp: 3",
            "Ngăn cản 9 đợt công kích của quân địch ! \n Khó khăn cấp: 3",
            "Ngăn cản 12 đợt công kích của quân địch ! \n Khó khăn cấp: 4",
            "Ngăn cản 12 đợt công kích của quân địch ! \n Khó khăn cấp: 4",
            "Ngăn cản 11 đợt công kích của quân địch ! \n Khó khăn cấp: 5",
            "Ngăn cản 7 đợt công kích của quân địch ! \n Khó khăn cấp: 5"
    };

    public static String[] tipTexts = {
            "Một vài loại quân địch biết sử dụng kỹ năng, nhất định phải chú ý đối phó.",
            "Một vài loại quân địch biết ẩn thân, cần xây dựng ra đa, nếu không thì không thể tấn công bọn chúng.",
            "Hợp lý lựa chọn vị trí xây dựng tháp pháo, lợi dụng địa hình là mấu chốt dành chiến chiến thắng.",
            "Khoa học kỹ thuật nghiên phát làm cho trò chơi gia tăng càng nhiều.",
            "Đánh BOSS được thưởng rất nhiều điểm vinh dự. Cho nên nhất định phải tiêu diệt BOSS!",
            "Trong Shop có rất nhiều đạo cụ, có thể hỗ trợ rất nhiều.",
            "Thấy rõ quân địch di động trên đường nhỏ, hợp lý xây dựng tháp đại bác mới có thể tiêu diệt địch nhân dễ dàng."
    };

    /**
     * Six entries, one text for each bonus. Any numbers in the texts are display text only and are
     * not read as values by this class.
     */
    public static String[] bonusDescriptions = {
            "Tăng hỏa lực: Tất cả tháp đại bác được tăng lực công kích lên 50, duy trì 30 giây",
            "Làm chậm: tất cả quân địch bị giảm 50% tốc độ di chuyển, duy trì trong 10 giây",
            "Hồi phục: Tăng giá trị sinh mạng 1 điểm",
            "Gấp đôi tiền: Tiêu diệt quân địch đạt được gấp đôi tiền",
            "Tiếp viện trên không: Tất cả quân địch trên màn hình bị tiêu diệt",
            "Huân chương vinh dự: nhận được 300 điểm vinh dự"
    };

    public static String[] upgradeDescriptions = {
            "Hỏa lực tăng lên: Tăng lực công kích ban đầu của tháp đại bác lên 15xLvl ",
            "Tháp đại bác cải tạo: Tăng tốc độ công kích ban đầu của tháp đại bác lên 5%xLvl ",
            "Cưỡng chế: quân địch bị tiêu diệt tăng tiền15xLvl ",
            "Tăng tiếp tế: Tiền bắt đầu được thêm 150xLvl ",
            "Vinh dự: Đạt được vinh dự tăng 4xLvl",
            "Sinh tồn: Sinh mạng ban đầu tăng 2xLvl"
    };

    /**
     * Rows differ in length: the last row holds three prices and the others four, so an index into
     * a row must stay below that row's own length.
     */
    public static int[][] towerPrices = {
            {100, 75, 150, 200},
            {150, 100, 200, 300},
            {400, 250, 350, 500},
            {700, 600, 700, 850},
            {600, 450, 600, 800},
            {800, 1000, 1200, 1800},
            {500, 800, 1000, 1500},
            {150, 400, 600}
    };

    /**
     * Eight rows of eight numbers, stored as doubles. The last two rows are the only ones with 0
     * in their first column and in their fifth and sixth columns.
     */
    public static double[][] towerStats = {
            {15, 1, 50, 3, 1, 1, 3, 1},
            {12, 0, 50, 3, 1, 1, 3, 1},
            {20, 5, 150, 3, 2, 1, 3, 1},
            {10, 8, 250, 3, 3, 1, 3, 1},
            {40, 5, 250, 3, 2, 1, 3, 1},
            {10, 3, 200, 3, 1, 1, 3, 1},
            {0, 10, 300, 4, 0, 0, 3, 2},
            {0, 5, 300, 4, 0, 0, 2, 1}
    };

    /**
     * Eight rows of four values. Row 6 has 0 in both its first and last column, and row 7 is the
     * only row with 1.5 in its last column.
     */
    public static double[][] unitStats = {
            {13, 1, 10, 0.5},
            {10, 1, 20, 0.5},
            {15, 2, 50, 0.5},
            {5, 1, 50, 0.5},
            {20, 1, 30, 0.5},
            {15, 1, 50, 0.5},
            {0, 5, 100, 0},
            {0, 5, 50, 1.5}
    };

    /**
     * Twenty-one rows of nine values each, stored as doubles so that fractional entries such as
     * 1.5 and 0.8 fit. Row and column indexes must stay below 21 and 9.
     */
    public static double[][] enemyStats = {
            {0, 4, 70, 20, 0, 0, 10, 0, 1},
            {5, 8, 150, 25, 3, 1, 15, 0, 1},
            {5, 12, 250, 30, 2, 1, 20, 0, 1},
            {0, 15, 750, 30, 0, 0, 25, 0, 2},
            {0, 15, 500, 50, 0, 0, 20, 1, 1},
            {15, 20, 1500, 30, 3, 1.5, 50, 0, 2},
            {12, 30, 2500, 30, 3, 1, 65, 0, 5},
            {20, 20, 2000, 30, 2, 2, 80, 0, 2},
            {0, 5, 300, 30, 0, 0, 90, 0, 3},
            {0, 20, 2000, 20, 0, 0, 70, 5, 3},
            {0, 30, 3500, 10, 0, 0, 160, 5, 3},
            {0, 8, 500, 40, 0, 0, 50, 2, 1},
            {15, 8, 800, 40, 2, 0.8, 100, 0, 2},
            {0, 40, 9000, 20, 0, 0, 300, 15, 5},
            {0, 30, 8000, 40, 0, 0, 100, 5, 2},
            {0, 8, 2000, 30, 0, 0, 60, 0, 1},
            {0, 15, 800, 30, 0, 0, 0, 15, 2},
            {0, 20, 2000, 30, 0, 0, 0, 30, 2},
            {0, 25, 15000, 30, 0, 0, 0, 50, 2},
            {0, 30, 30000, 30, 0, 0, 0, 60, 2},
            {0, 40, 50000, 30, 0, 0, 0, 100, 2}
    };

}
