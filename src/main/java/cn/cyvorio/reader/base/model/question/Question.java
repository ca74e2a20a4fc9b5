/*
 * Builds a question model from one JSON object and accepts alternative key spellings and opponent
 * fallbacks for several fields. Objects with bookerQuestionType, or with neither type marker, read
 * their options from "options". Objects with questionType are parsed by type into blank answers,
 * choice options, answer text or a RouteInfo. Nested subQuestions are built recursively and linked
 * back through parent. The static helpers parseBlankAnswers, parseOptions and stripLineBreaks are
 * shared with StepQuestion; on JSON that is not an array they return an empty or partial list
 * instead of throwing.
 */
package cn.cyvorio.reader.base.model.question;

import android.text.TextUtils;
import android.util.Log;

import cn.cyvorio.reader.base.utils.JsonUtils;

import com.solsabex.framework.codec.Md5Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question implements Serializable {

	/**
	 * Fixed ordering of question type codes, in which 10 and 7 come after 12 and codes 9 and 14 do
	 * not appear.
	 */
	public final static int[] QUESTION_TYPE_ORDER = new int[] { 0, 1, 2, 3, 4, 5, 6, 8, 11, 12, 10, 7 , 13,  15 , 16 , 17};

	public String question;//题目
	public String shortQuestion;//短题目
	public String questionId;//题目ID
	public String sectionName;//类型名称
	public String rightAnswer;//答案
	public String originAnswer;//第一次作答，重复作用时有
	public String currentAnswer;//最后一次作答
	public List<ChoiceOption> options;//题目选项
	public String isRight;//是否正确
	public boolean correct;//是否正确
	public boolean answered;//是否已作答结束
	public boolean adapt;
	public boolean assist;//讲题辅助
	public int assistType;//讲题辅助
	public boolean firstRight;//一次答对
	public boolean showKeyboard;//自动展开键盘
	public long spendTime;//完成用时
	public String knowId;//知识点ID
	public String analysis;//题目解析
	public int subject;//学科
	public String questionTag;//题目标签
	public int questionType;//题目类型
	public int redoTimes;//重复作答
	public String difficulty;//题目难度
	public String audioUrl;//音频地址
	public int score;//得分
	public String questionText;//题干
	public int totalScore;//总分
	public int faceScore;//笑脸分数
	public String choiceAnswer;//选择题答案
	public String rightAnswerText;//正确答案
	public String originAnswerText;//第一次作答，重复作用时有
	public String currentAnswerText;//最后一次作答
	public String readingTitle;//标题
	public String readingPicture;//图片
	public int readingTag;//标签
	public long readingTime; // 阅读时间
	public long answerTime; //答题时间
	public String readingSummary;//阅读摘要
	public String readingWordCount;//字数
	public String readingDifficulty;//难度
	public String parentId;//根题ID
	public String questionTitle;//题目标题
	public int homeworkQuestionType;
	public String homeworkType;
	public String colorNote;
	public String redoAnswerId;//对应一次作答ID
	public int mathReading;//数学阅读理解题标记
	//填空题
	public List<BlankAnswer> rightBlanks;//正确答案
	public List<BlankAnswer> originBlanks;//第一次作答，重复作用时有
	public List<BlankAnswer> currentBlanks;//最后一次作答
	public List<Question> subQuestions;//子题目
	public Question parent;
	public RouteInfo routeInfo;//路径信息
	public int index;

	public Question() {

	}

	public Question(JSONObject json) {
		// A null object leaves every field at its default.
		if (json == null) {
			return;
		}
		questionId = JsonUtils.getFirstString(json, "questionID", "questionId");
		question = JsonUtils.getFirstString(json, "question", "Question");
		rightAnswer = JsonUtils.getFirstString(json, "rightAnswer", "RightAnswer");
		redoAnswerId = json.optString("redoAnswerID");
		sectionName = json.optString("sectionName");
		// isRight and spendTime fall back to the opponent's value when the own value is empty or
		// 0.
		isRight = TextUtils.isEmpty(json.optString("isRight")) ? json.optString("isOpponentRight") : json.optString("isRight");
		spendTime = json.optLong("spendTime") == 0 ? json.optLong("opponentSpendTime") : json.optLong("spendTime");
		useAnswerCard = json.optInt("isUseAnswerCard");
		useTipCard = json.optInt("isUseTipCard");
		knowId = json.optString("knowID");
		difficulty = json.optString("difficulty");
		audioUrl = json.optString("audioUrl");
		questionTitle = json.optString("questionTitle");
		questionText = json.optString("questionText");
		score = json.optInt("score");
		answered = json.optInt("isAnswered") == 1;
		// The flag comes only from the question text, and the current value of the mutable static
		// mathReadingFlag is what gets copied.
		if (question != null && question.contains("math_reading")) {
			mathReading = mathReadingFlag;
		}
		// correct reads isRight directly, without the opponent fallback used for the isRight field
		// above.
		correct = "Y".equalsIgnoreCase(json.optString("isRight"));
		firstRight = json.optInt("firstRight") == 1;
		adapt = json.optInt("isAdapt") == 1;
		// assist is true only when assistType is exactly 1, while assistType keeps the raw number.
		assist = json.optInt("assistType") == 1 ? true : false;
		assistType = json.optInt("assistType");
		homeworkType = json.optString("homeworkType");
		homeworkQuestionType = json.optInt("homeworkQuestionType");
		showKeyboard = json.optBoolean("isShowKeyboard");
		// This runs after homeworkType is read, so children can inherit it. Each child is built by
		// this same constructor, so nesting can go to any depth.
		if (json.has("subQuestions")) {
			subQuestions = parseSubQuestions(json.optJSONArray("subQuestions"));
		}
		readingTitle = json.optString("readingTitle");
		readingPicture = json.optString("readingPicture");
		// readingTag defaults to 1, not 0, when the key is missing.
		readingTag = json.optInt("readingTag", 1);
		readingSummary = json.optString("readingSummary");
		readingWordCount = json.optString("readingWordCount");
		readingDifficulty = json.optString("readingDifficulty");
		parentId = json.optString("parentId");
		// Only the presence of bookerQuestionType is checked, not its value, and it takes
		// precedence over questionType.
		if (json.has("bookerQuestionType")) {
			options = parseOptions(json.optString("options"));
		} else if (json.has("questionType")) {
			questionType = json.optInt("questionType");
			subject = json.optInt("subject");
			questionTag = json.optString("questionTag");
			currentAnswer = json.optString("currentAnswer");
			originAnswer = json.optString("originAnswer");
			redoTimes = json.optInt("redoTimes");
			// Types 0-3, 7, 8, 11, 12, 15 and 16 are blank style. Types 4 and 6 get only the
			// shared answer and score tail, 5 keeps plain answer text, and 10 carries a route. Any
			// other type sets nothing beyond the common fields.
			switch (questionType) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 7:
				case 8:
				case 11:
				case 12:
				case 15:
				case 16:
					rightBlanks = parseBlankAnswers(rightAnswer);
					// Without redos, the single answer in currentAnswer is treated as the first
					// attempt, so originBlanks holds it and currentBlanks stays null.
					if (redoTimes > 0) {
						originBlanks = parseBlankAnswers(originAnswer);
						currentBlanks = parseBlankAnswers(currentAnswer);
					} else {
						originBlanks = parseBlankAnswers(currentAnswer);
						currentBlanks = null;
					}
					options = parseOptions(json.optString("questionItem"));
					// falls through to also read answer, analysis and scores
				case 4:
				case 6:
					choiceAnswer = json.optString("currentAnswer");
					analysis = json.optString("analysis");
					// totalScore reads the same "score" key as score above.
					totalScore = json.optInt("score");
					faceScore = json.optInt("faceScore");
					break;
				case 5:
					// rightAnswer has already been resolved from either key spelling.
					rightAnswerText = rightAnswer;
					if (redoTimes > 0) {
						originAnswerText = json.optString("originAnswer");
						currentAnswerText = json.optString("currentAnswer");
					} else {
						originAnswerText = json.optString("currentAnswer");
						currentAnswerText = null;
					}
					break;
				case 10:
					routeInfo = new RouteInfo(json);
					break;
			}
		} else {
			options = parseOptions(json.optString("options"));
		}
		// A missing, empty or literal "null" shortQuestion is replaced by one placeholder token
		// per right blank. For example, 2 right blanks give two tokens with ids 1 and 2. Only
		// blank-style types fill rightBlanks, so other questions get "".
		if (!TextUtils.isEmpty(json.optString("shortQuestion"))
				&& !"null".equalsIgnoreCase(json.optString("shortQuestion"))) {
			shortQuestion = json.optString("shortQuestion");
		} else {
			shortQuestion = buildBlankPlaceholder();
		}
		readingTime = json.optLong("readingTime");
		answerTime = json.optLong("answerTime");
		appraise = json.optString("appraise");
		// Must run after shortQuestion is settled, because the note is matched against it.
		colorNote = extractColorNote(json.optString("colorNote"), shortQuestion);
	}

	/**
	 * Null entries are skipped but still use up their position. For example, [obj, null, obj]
	 * gives children with index 0 and 2. Each child inherits this question's homeworkType and has
	 * parent set to this question.
	 */
	private List<Question> parseSubQuestions(JSONArray jsonArray) {
		List<Question> questions = new ArrayList<Question>();

		for (int i = 0; i < jsonArray.length(); i++) {
			JSONObject subJsonObject = jsonArray.optJSONObject(i);
			if (subJsonObject != null) {
				Question subQuestion = new Question(subJsonObject);
				subQuestion.parent = this;
				subQuestion.homeworkType = homeworkType;
				subQuestion.index = i;
				questions.add(subQuestion);
			}
		}
		return questions;
	}


	// the note is prefixed with the 32-char MD5 of the question it belongs to
	private String extractColorNote(String colorNote, String questionWithAnswer){
		// Returns "" unless the trimmed note is longer than 32 characters and begins with the
		// digest of the question text with its line breaks removed. The part kept is everything
		// after the first 32 characters of the untrimmed note.
		if(TextUtils.isEmpty(colorNote)
				|| colorNote.trim().length() <= 32
				|| TextUtils.isEmpty(questionWithAnswer)){
			return "";
		}
		return colorNote.startsWith(Md5Util.md5(stripLineBreaks(questionWithAnswer))) ? colorNote.substring(32) : "";
	}

	/**
	 * Produces one fill-in token per right blank, numbered from 1, or "" when there are none.
	 */
	private String buildBlankPlaceholder() {
		String placeholder = "";
		if (rightBlanks == null || rightBlanks.size() == 0) {
			return placeholder;
		}
		StringBuilder sb = new StringBuilder();
		int size = rightBlanks.size();
		for (int i = 0; i < size; i++) {
			sb.append("#{\"type\":\"blank\",\"id\":" + (i + 1) + ",\"class\":\"fillin\",\"size\": 26}#");
		}
		placeholder = sb.toString();
		return placeholder;
	}

	/**
	 * Missing blank_id becomes 0, and missing choice, combine and content become "". Content is
	 * trimmed. A JSONException logs the input and returns the blanks parsed so far.
	 */
	public static List<BlankAnswer> parseBlankAnswers(String answers) {
		List<BlankAnswer> list = new ArrayList<BlankAnswer>();
		if (TextUtils.isEmpty(answers)) {
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(answers);
			for (int i = 0; i < jsonArray.length(); i++) {
				BlankAnswer answer = new BlankAnswer();
				answer.blankId = jsonArray.optJSONObject(i).optInt("blank_id");
				answer.choice = jsonArray.optJSONObject(i).optString("choice", "");
				answer.combine = jsonArray.getJSONObject(i).optString("combine", "");
				//填空题的空答案可能不存在content属性，默认content为""
				String optContent = jsonArray.getJSONObject(i).optString("content", "");
				answer.content = !TextUtils.isEmpty(optContent) ? optContent.trim() : "";
				list.add(answer);
			}
		} catch (JSONException e) {
			Log.w("getAnswers", "json=" + answers);
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Accepts the key spellings code or id, and item or content. Non-object entries are skipped.
	 * Any exception is printed, and the options parsed so far are returned.
	 */
	public static List<ChoiceOption> parseOptions(String opties) {
		List<ChoiceOption> list = new ArrayList<ChoiceOption>();
		if (TextUtils.isEmpty(opties)) {
			return list;
		}
		try {
			JSONArray jsonArray = new JSONArray(opties);
			for (int i = 0; i < jsonArray.length(); i++) {
				ChoiceOption option = new ChoiceOption();
				JSONObject jsonObject = jsonArray.optJSONObject(i);
				if (jsonObject != null) {
					option.code = JsonUtils.getFirstString(jsonObject, "code", "id");
					option.item = JsonUtils.getFirstString(jsonObject, "item", "content");
					option.type = JsonUtils.getFirstInt(jsonObject, "type");
					if (jsonArray.optJSONObject(i).has("packageId")) {
						option.packageId = jsonArray.optJSONObject(i).optString("packageId");
						option.isRight = jsonArray.optJSONObject(i).optString("isRight");
					}
					list.add(option);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Removes every carriage return and line feed; null or empty input is returned as is.
	 */
	public static String stripLineBreaks(String origin) {
		return !TextUtils.isEmpty(origin) ? Pattern.compile("\r|\n").matcher(origin).replaceAll("") : origin;
	}

	//批改结果
	public String appraise;

	/**
	 * Raw integers copied from isUseAnswerCard and isUseTipCard.
	 */
	public int useAnswerCard;//使用答案卡
	public int useTipCard;//使用提示卡

	//是否是数学阅读理解题的标记
	public static int mathReadingFlag = 1;
}
